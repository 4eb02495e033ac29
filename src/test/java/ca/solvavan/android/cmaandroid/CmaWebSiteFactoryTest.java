/*
 * Checks CmaWebSiteFactory's storage directly: saving a site twice updates one row, a null port
 * and a null id both read back as null, and deleting a site removes its own games but not another
 * site's.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class CmaWebSiteFactoryTest extends AppTestCase {

    private CmaWebSiteFactory mFactory;

    @Before
    public void getFactory() {
        mFactory = CmaWebSiteFactory.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSiteSavedAgainIsUpdatedNotDuplicated() {
        // storeSite has already saved the site once, so this second save must reuse its id rather
        // than add a row.
        CmaWebSite site = storeSite("cma", 8000);
        site.setHostname("cma.example");
        mFactory.saveCmaWebSite(site);

        List<CmaWebSite> sites = mFactory.getCmaWebSites();
        assertEquals(1, sites.size());
        assertEquals(site.getId(), sites.get(0).getId());
        assertEquals("cma.example", sites.get(0).getHostname());
    }

    @Test
    public void aSiteWithoutPortReadsBackWithoutPort() {
        CmaWebSite site = storeSite("cma", null);
        assertNull(mFactory.getCmaWebSite(site.getId()).getPort());
        assertNull(mFactory.getCmaWebSite(null));
    }

    @Test
    public void deletingASiteDeletesItsGames() {
        CmaWebSite site = storeSite("cma", null);
        CmaWebSite other = storeSite("other", null);
        Game game = storeGame(site, "Alpha Racer");
        Game kept = storeGame(other, "Beta Quest");
        GameFactory games = GameFactory.get(RuntimeEnvironment.getApplication());

        mFactory.deleteCmaWebSite(site);

        // The delete also clears the id on the object that was passed in, not only the stored row.
        assertNull(site.getId());
        assertNull(games.getGame(game.getId()));
        assertNotNull(games.getGame(kept.getId()));
        assertEquals(1, mFactory.getCmaWebSites().size());
    }
}
