/*
 * Checks the values Game derives: the part of the total size not covered by the listed parts, the
 * human-readable size string, and the full image URL built from its CmaWebSite.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameTest extends AppTestCase {

    @Test
    public void otherSizeIsTheTotalLessTheListedParts() {
        Game game = new Game();
        game.setTotalSize(100);
        game.setGameSize(60);
        game.setDlcSize(10);
        game.setPatchSize(5);
        game.setSaveDataSize(5);
        // 100 - (60 + 10 + 5 + 5) = 20. With a total of 70 the parts exceed it, and the result
        // becomes -10 instead of being clamped at zero.
        assertEquals(20, game.getOtherSize());
        game.setTotalSize(70);
        assertEquals(-10, game.getOtherSize());
    }

    @Test
    public void humanReadableSizeUsesBinaryUnitsWithOneDecimal() {
        assertEquals("500.0 B", Game.humanReadableSize(500));
        assertEquals("1.5 KiB", Game.humanReadableSize(1536));
        // 3L << 30 is 3 × 2^30 bytes, or 3.0 GiB, just as 1536 is 1.5 × 1024 bytes.
        assertEquals("3.0 GiB", Game.humanReadableSize(3L << 30));
        assertEquals("-2.0 KiB", Game.humanReadableSize(-2048));
    }

    @Test
    public void fullImageUrlIsThePathUnderTheSiteEndpoint() {
        CmaWebSite site = new CmaWebSite();
        site.setScheme("http");
        site.setHostname("127.0.0.1");
        site.setPort(8000);
        site.setDirectory("cma");
        Game game = new Game();
        game.setCmaWebSite(site);
        game.setImgUrl("img/GAME00001.png");
        // Scheme, host, port and directory form the base, and the image path follows after one
        // slash.
        assertEquals("http://127.0.0.1:8000/cma/img/GAME00001.png", game.getFullImgUrl());
    }
}
