/*
 * Checks how getJsonEndpoint assembles a URL from a site's parts.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CmaWebSiteTest extends AppTestCase {

    private static String endpoint(String scheme, String directory, Integer port) {
        CmaWebSite site = new CmaWebSite();
        site.setScheme(scheme);
        site.setHostname("cma.example");
        site.setDirectory(directory);
        site.setPort(port);
        return site.getJsonEndpoint();
    }

    @Test
    public void jsonEndpointWithAndWithoutPortAndDirectory() {
        // The scheme is lowercased, so HTTPS gives https; a null port drops the colon part, and a
        // null or empty directory both leave only /json after the host.
        assertEquals("http://cma.example:8080/cma/games/json", endpoint("http", "cma/games", 8080));
        assertEquals("https://cma.example/json", endpoint("HTTPS", null, null));
        assertEquals("http://cma.example/json", endpoint("http", "", null));
    }
}
