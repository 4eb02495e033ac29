package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import ca.solvavan.android.cmaandroid.database.DbHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the Robolectric tests. The app's singletons are static and would carry one test's
 * database and settings into the next, so each test starts with them cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void clearSingletons() throws Exception {
        // Closes the current helper's database before its instance is dropped, so no open
        // connection carries into the next test.
        DbHelper.get(RuntimeEnvironment.getApplication()).close();
        // These names must match the private static fields exactly; after a rename,
        // getDeclaredField throws NoSuchFieldException.
        clearStatic(DbHelper.class, "sInstance");
        clearStatic(CmaWebSiteFactory.class, "sFactory");
        clearStatic(GameFactory.class, "sFactory");
        clearStatic(SettingsManager.class, "sManager");
    }

    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        // The fields are static, so the receiver is null.
        field.set(null, null);
    }

    /** Runs the main looper, as the app's thread would, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds at most. Each round sleeps 20 ms of real time, letting background threads
        // work, then advances the main looper 20 ms so that posted results run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails the test once the deadline passes and the condition still does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * AsyncTasks run one at a time and post their results in turn, so once a task started now has
     * reported back, every task started before it has too.
     */
    protected static void waitForAsyncTasks() throws Exception {
        // The flag is set by onPostExecute on the main looper and read by the polling lambda.
        AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done.set(true);
            }
        }.execute();
        waitUntil(done::get);
    }

    /** Robolectric runs no draw passes, so each frame's computeScroll is what moves the drawer. */
    protected static void waitForDrawer(DrawerLayout drawer, boolean open) throws Exception {
        waitUntil(() -> {
            // Each call advances the drawer's slide by one step.
            drawer.computeScroll();
            // Both checks must match. isDrawerVisible stays true while the drawer slides, so a
            // closed drawer has to be fully hidden.
            return open == drawer.isDrawerVisible(GravityCompat.START)
                    && open == drawer.isDrawerOpen(GravityCompat.START);
        });
        // Runs whatever work was posted once the drawer settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the game list with the stand-in site stored, refreshed from the empty view's button. */
    protected static GameListActivity startWithSiteGames(SiteServer server) throws Exception {
        storeSite("cma", server.port());
        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class).setup().get();
        // With a site stored, the empty view's button starts a refresh.
        activity.findViewById(R.id.fragment_game_list_empty_button).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_game_list_recyclerview);
        // The adapter is null until the first load. 9 is the row count with headers included.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9);
        return activity;
    }

    /**
     * A null port stores a site without a port.
     */
    protected static CmaWebSite storeSite(String directory, Integer port) {
        CmaWebSite site = new CmaWebSite();
        site.setScheme("http");
        site.setHostname("127.0.0.1");
        site.setDirectory(directory);
        site.setPort(port);
        CmaWebSiteFactory.get(RuntimeEnvironment.getApplication()).saveCmaWebSite(site);
        return site;
    }

    protected static Game storeGame(CmaWebSite site, String title) {
        Game game = new Game();
        // The game id is the upper-cased title, for example "Old Game" gives "OLD GAME".
        game.setGameId(title.toUpperCase());
        game.setTitle(title);
        game.setUser("carol");
        game.setPlatform("Handheld");
        game.setFormat("Digital");
        game.setImgUrl("img/none.png");
        game.setCmaWebSite(site);
        GameFactory.get(RuntimeEnvironment.getApplication()).saveGames(java.util.Collections.singletonList(game));
        return game;
    }
}
