/*
 * Exercises GameListActivity with games stored directly or downloaded from a SiteServer on a local
 * port: the empty states and add-site dialog, grouped rows with headers, thumbnails and a pinned
 * header, search, and refreshing by menu item or swipe. Other tests cover cancelling a refresh,
 * sites whose download fails, and a list destroyed or re-created mid-flight. Row counts include
 * header rows, so one group of two games counts as three.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GameListActivityTest extends AppTestCase {

    /**
     * Set by start or startWithSiteGames; every helper below reads views from it.
     */
    private GameListActivity mActivity;

    private void start() {
        mActivity = Robolectric.buildActivity(GameListActivity.class).setup().get();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) mActivity.findViewById(R.id.fragment_game_list_recyclerview);
    }

    /**
     * Counts zero when the list has no adapter yet or is hidden behind the empty view, so a hidden
     * list with stale rows is not counted.
     */
    private int rowCount() {
        RecyclerView.Adapter adapter = list().getAdapter();
        return adapter == null || list().getVisibility() != View.VISIBLE ? 0 : adapter.getItemCount();
    }

    private ActionMenuItemView refreshItem() {
        return (ActionMenuItemView) mActivity.findViewById(R.id.menu_item_refresh);
    }

    private boolean isRefreshing() {
        return ((SwipeRefreshLayout) mActivity.findViewById(R.id.fragment_game_list_swiperefreshlayout)).isRefreshing();
    }

    /**
     * During a refresh the refresh item's title switches to the stop text; this checks for that
     * state.
     */
    private boolean isStopItem() {
        return mActivity.getString(R.string.stop_refresh_games).equals(refreshItem().getItemData().getTitle());
    }

    @Test
    public void startWithNoSiteOffersTheAddDialogWhichStoresASiteWithoutPort() {
        start();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.fragment_game_list_empty_view).getVisibility());
        assertEquals(mActivity.getString(R.string.empty_cmawebsites), text(mActivity.getWindow().getDecorView(), R.id.fragment_game_list_empty_text));
        assertEquals(mActivity.getString(R.string.empty_cmawebsites_action), text(mActivity.getWindow().getDecorView(), R.id.fragment_game_list_empty_button));

        mActivity.findViewById(R.id.fragment_game_list_empty_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add dialog is a DialogFragment found by its tag; its fields reuse the edit form's
        // view ids.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("cmaWebSiteDialog")).getDialog();
        ((TextView) dialog.findViewById(R.id.fragment_cmaweb_site_edit_scheme_hostname)).setText("127.0.0.1");
        ((TextView) dialog.findViewById(R.id.fragment_cmaweb_site_edit_scheme_directory)).setText("cma");
        // Digits past an int's range give no port, as an empty field does.
        ((TextView) dialog.findViewById(R.id.fragment_cmaweb_site_edit_scheme_port)).setText("99999999999");
        // Tapping the positive button saves the site from the dialog's fields.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<CmaWebSite> sites = CmaWebSiteFactory.get(mActivity).getCmaWebSites();
        assertEquals(1, sites.size());
        assertNull(sites.get(0).getPort());
        // With no port the endpoint has no colon part: scheme, host, directory, then /json.
        assertEquals("http://127.0.0.1/cma/json", sites.get(0).getJsonEndpoint());
        // Once a site exists, the empty view changes from the no-sites texts to the no-games
        // texts.
        assertEquals(mActivity.getString(R.string.empty_games), text(mActivity.getWindow().getDecorView(), R.id.fragment_game_list_empty_text));
        assertEquals(mActivity.getString(R.string.empty_games_action), text(mActivity.getWindow().getDecorView(), R.id.fragment_game_list_empty_button));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyViewButtonRefreshesThenRowsShowGamesHeadersThumbnailsAndPinnedHeader() throws Exception {
        try (SiteServer server = new SiteServer()) {
            // Returns once the refresh from the empty view's button has produced nine rows.
            mActivity = startWithSiteGames(server);

            // Grouped by user, platform and format, then sorted by title.
            View header = list().findViewHolderForAdapterPosition(0).itemView;
            assertEquals("alice - Console - Physical", text(header, R.id.list_item_game_header_text));
            View row = list().findViewHolderForAdapterPosition(1).itemView;
            assertEquals("Beta Quest", text(row, R.id.list_item_game_title));
            assertEquals("Console", text(row, R.id.list_item_game_platform));
            assertEquals("Physical", text(row, R.id.list_item_game_format));
            // The game's size appears already formatted, here as 3.0 GiB.
            assertEquals("3.0 GiB", text(row, R.id.list_item_game_size));
            assertEquals("alice", text(row, R.id.list_item_game_user));
            assertEquals("alice - Handheld - Digital", text(list().findViewHolderForAdapterPosition(2).itemView,
                    R.id.list_item_game_header_text));

            ImageView icon = (ImageView) row.findViewById(R.id.list_item_game_image);
            // The thumbnail loads asynchronously; polling the pixel at (32, 32) waits for the
            // expected colour, after which its file must be in the cache under the game id.
            waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(32, 32) == Color.rgb(67, 160, 71));
            assertTrue(new File(mActivity.getCacheDir(), "GAME00002").isFile());

            View pinned = mActivity.findViewById(R.id.fragment_game_list_header);
            // The pinned header copies the group of the first visible row; scrolling to row 8 must
            // switch it to the second group.
            assertEquals(View.VISIBLE, pinned.getVisibility());
            assertEquals("alice - Console - Physical", text(pinned, R.id.list_item_game_header_text));
            list().scrollToPosition(8);
            // Idling runs the work the scroll posts before the header is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("alice - Handheld - Digital", text(pinned, R.id.list_item_game_header_text));
        }
    }

    @Test
    public void searchWhileScrolledDownShowsTheGameUnderItsPinnedHeader() throws Exception {
        try (SiteServer server = new SiteServer()) {
            mActivity = startWithSiteGames(server);
            // Scrolling first means the pinned header shows a later group, so the search must also
            // refresh the header for the filtered rows.
            list().scrollToPosition(8);
            shadowOf(Looper.getMainLooper()).idle();

            ((TextView) mActivity.findViewById(R.id.search_src_text)).setText("Gamma");
            shadowOf(Looper.getMainLooper()).idle();
            // One header row plus the single matching game.
            assertEquals(2, rowCount());
            assertEquals("Gamma Puzzle", text(list().findViewHolderForAdapterPosition(1).itemView, R.id.list_item_game_title));
            assertEquals("bob - Handheld - Physical", text(mActivity.findViewById(R.id.fragment_game_list_header),
                    R.id.list_item_game_header_text));
        }
    }

    @Test
    public void refreshItemTurnsIntoAStopItemThatCancels() throws Exception {
        try (SiteServer server = new SiteServer()) {
            storeSite("cma", server.port());
            // The returned latch holds the server's reply, keeping the refresh running until the
            // test counts it down.
            CountDownLatch gate = server.closeGate();
            start();
            refreshItem().performClick();
            // Waits until the request has reached the server and the item has turned into the stop
            // item.
            waitUntil(() -> server.jsonRequests.get() == 1 && isStopItem());

            // The second click is the stop; the gate opens only afterwards, so the cancel happens
            // while the download is still blocked.
            refreshItem().performClick();
            gate.countDown();
            waitUntil(() -> !isRefreshing());
            // After the cancel the spinner stops and the item shows the refresh text again.
            assertEquals(mActivity.getString(R.string.refresh_games), refreshItem().getItemData().getTitle());

            // The task is gone, so the item starts a new refresh.
            server.closeGate();
            refreshItem().performClick();
            waitUntil(() -> server.jsonRequests.get() == 2 && isStopItem());
        }
    }

    @Test
    public void swipeRefreshReplacesTheSiteGames() throws Exception {
        try (SiteServer server = new SiteServer()) {
            storeGame(storeSite("cma", server.port()), "Old Game");
            start();
            // One header row plus the stored Old Game.
            assertEquals(2, rowCount());

            // Robolectric runs no draw passes, so the spinner's animation that ends a swipe gesture
            // never finishes; the layout's listener, which that animation ends in, is called instead.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(
                    mActivity.findViewById(R.id.fragment_game_list_swiperefreshlayout))).onRefresh();
            // Waiting for exactly nine rows means the download replaced Old Game rather than
            // adding the site's rows beside it.
            waitUntil(() -> rowCount() == 9);
        }
    }

    @Test
    public void sitesThatFailKeepTheirGamesWhileTheOthersDownload() throws Exception {
        try (SiteServer server = new SiteServer()) {
            // A missing list, one that is not JSON and one without games, before the stand-in site.
            server.replies.put("/bad/json", "not json");
            server.replies.put("/empty/json", "{}");
            // Unlike bad and empty, missing gets no entry in replies.
            storeGame(storeSite("missing", server.port()), "Old Game");
            storeGame(storeSite("bad", server.port()), "Old Bad Game");
            storeGame(storeSite("empty", server.port()), "Old Empty Game");
            storeSite("cma", server.port());
            start();
            refreshItem().performClick();
            // Four requests, one per stored site, all made in a single refresh before the spinner
            // stops.
            waitUntil(() -> server.jsonRequests.get() == 4 && !isRefreshing());
            // The three kept games under their header, then the stand-in's 9 rows.
            assertEquals(13, rowCount());
            assertEquals("Old Game", text(list().findViewHolderForAdapterPosition(1).itemView, R.id.list_item_game_title));
        }
    }

    @Test
    public void aListClosedWhileItRefreshesEndsTheDownloadQuietly() throws Exception {
        try (SiteServer server = new SiteServer()) {
            storeSite("cma", server.port());
            CountDownLatch gate = server.closeGate();
            ActivityController<GameListActivity> controller = Robolectric.buildActivity(GameListActivity.class).setup();
            mActivity = controller.get();
            refreshItem().performClick();
            waitUntil(() -> server.jsonRequests.get() == 1);
            // The activity is destroyed while its request is held at the gate.
            controller.pause().stop().destroy();
            // Opening the gate lets the download finish after the activity is gone; waiting for
            // its result to post is the check, since an exception there would fail the test.
            gate.countDown();
            waitForAsyncTasks();
        }
    }

    @Test
    public void aListWhoseViewIsMadeAgainShowsItsRows() throws Exception {
        try (SiteServer server = new SiteServer()) {
            storeGame(storeSite("cma", server.port()), "Old Game");
            start();
            // Detached and attached again, as on a return from the back stack, the same fragment
            // makes a new view.
            FragmentManager manager = mActivity.getSupportFragmentManager();
            Fragment fragment = manager.findFragmentById(R.id.fragment_container);
            // commitNow runs each transaction at once, so the same fragment instance destroys and
            // then re-creates its view before the count.
            manager.beginTransaction().detach(fragment).commitNow();
            manager.beginTransaction().attach(fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            // Two rows again: the new view shows the stored game under its header.
            assertEquals(2, rowCount());
        }
    }

    @Test
    public void searchNarrowsTheListByTitleAsYouType() throws Exception {
        try (SiteServer server = new SiteServer()) {
            CmaWebSite site = storeSite("cma", server.port());
            storeGame(site, "Alpha Racer");
            storeGame(site, "Beta Quest");
            start();
            // One header row plus the two games.
            assertEquals(3, rowCount());

            TextView query = (TextView) mActivity.findViewById(R.id.search_src_text);
            // Lowercase alp still matches Alpha Racer, since the title filter ignores case.
            query.setText("alp");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, rowCount());
            assertEquals("Alpha Racer", text(list().findViewHolderForAdapterPosition(1).itemView, R.id.list_item_game_title));

            // Clearing the query brings back every row.
            query.setText("");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, rowCount());
        }
    }
}
