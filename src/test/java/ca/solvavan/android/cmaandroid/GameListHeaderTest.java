/*
 * Unit checks of GameListHeader: its static rule for where a header row goes, and the combined
 * text a header shows. They use games with only user, platform and format set.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameListHeaderTest extends AppTestCase {

    private static Game game(String user, String platform, String format) {
        Game game = new Game();
        game.setUser(user);
        game.setPlatform(platform);
        game.setFormat(format);
        return game;
    }

    @Test
    public void headerGoesWhereAGroupedFieldChangesOrAtAnEdgeWhenGrouping() {
        Game a = game("alice", "Handheld", "Digital");
        Game otherPlatform = game("alice", "Console", "Digital");
        List<String> none = Collections.emptyList();
        List<String> byUser = Collections.singletonList("user");
        List<String> byPlatform = Collections.singletonList("platform");

        // A null previous game marks the start of the list; a header is needed there only when at
        // least one column is grouped.
        assertTrue(GameListHeader.headerRequired(null, a, byUser));
        assertFalse(GameListHeader.headerRequired(null, a, none));
        // These two games differ only in platform, so a header is required only when platform is
        // one of the grouped columns.
        assertFalse(GameListHeader.headerRequired(a, otherPlatform, byUser));
        assertTrue(GameListHeader.headerRequired(a, otherPlatform, byPlatform));
        assertFalse(GameListHeader.headerRequired(a, otherPlatform, none));
    }

    @Test
    public void headerTextFollowsUserPlatformFormatWhateverTheGroupingOrder() {
        // The columns are given as format then user, yet the text comes out in user, platform,
        // format order, and the ungrouped platform is left out.
        GameListHeader header = new GameListHeader(3, game("alice", "Handheld", "Digital"),
                Arrays.asList("format", "user"));
        assertEquals("alice - Digital", header.getCombinedHeader());
    }
}
