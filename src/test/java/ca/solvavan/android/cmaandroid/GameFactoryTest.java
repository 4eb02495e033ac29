/*
 * Checks GameFactory's ordering and title filter against SettingsManager's group and sort
 * settings, using three games of one site.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameFactoryTest extends AppTestCase {

    private static List<String> titles(List<Game> games) {
        List<String> titles = new ArrayList<>();
        for (Game game : games) {
            titles.add(game.getTitle());
        }
        return titles;
    }

    @Test
    public void ordersByTheGroupColumnsThenTheSortColumnAndFiltersTitles() {
        CmaWebSite site = storeSite("cma", null);
        GameFactory factory = GameFactory.get(RuntimeEnvironment.getApplication());
        List<Game> games = new ArrayList<>();
        // Each row is title, user and total size; the titles are unique, so every order below is
        // fully determined.
        String[][] rows = { { "Delta", "bob", "100" }, { "Alpha", "bob", "300" }, { "Beta", "alice", "200" } };
        for (String[] row : rows) {
            Game game = new Game();
            game.setGameId(row[0]);
            game.setTitle(row[0]);
            game.setUser(row[1]);
            game.setPlatform("Handheld");
            game.setFormat("Digital");
            game.setTotalSize(Long.parseLong(row[2]));
            game.setImgUrl("img/x.png");
            game.setCmaWebSite(site);
            games.add(game);
        }
        factory.saveGames(games);
        // With the default settings only Beta belongs to alice, so it comes first, then bob's
        // Alpha and Delta in title order.
        SettingsManager settings = SettingsManager.get(RuntimeEnvironment.getApplication());

        // By default grouped by every column and sorted by title.
        assertEquals(Arrays.asList("Beta", "Alpha", "Delta"), titles(factory.getGames()));
        // An empty group list leaves only the title sort, giving plain alphabetical order.
        settings.setGroupBy(new ArrayList<String>());
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), titles(factory.getGames()));
        // Sorting by total_size ascends: Delta at 100, Beta at 200, Alpha at 300.
        settings.setSortBy("total_size");
        assertEquals(Arrays.asList("Delta", "Beta", "Alpha"), titles(factory.getGames()));
        // A substring of the title, in any case.
        assertEquals(Arrays.asList("Delta", "Alpha"), titles(factory.getGames("L")));
        // L matches the l in Delta and Alpha but nothing in Beta; a null filter returns all three
        // in the current order.
        assertEquals(Arrays.asList("Delta", "Beta", "Alpha"), titles(factory.getGames(null)));
    }
}
