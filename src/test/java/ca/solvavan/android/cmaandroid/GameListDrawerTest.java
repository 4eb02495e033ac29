/*
 * Drives the game list activity in Robolectric through its navigation drawer, against a local
 * SiteServer. Each test opens the drawer, clicks an entry in its settings or headers section, and
 * answers the dialog that opens. It then checks the stored setting in SettingsManager, the rows
 * the list shows and the header entries rebuilt in the drawer. Every test gets a fresh server and
 * activity from the @Before method, and the @After method closes the server. Rows are read by
 * scrolling to each adapter position in turn, because holders are only bound for rows that have
 * been laid out.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameListDrawerTest extends AppTestCase {
    /**
     * Indexes of children in the drawer's settings section, passed to openSettingDialog, so they
     * follow the order of those entries in the layout.
     */
    private static final int GROUP = 0;
    private static final int SORT = 1;

    private SiteServer mServer;
    private GameListActivity mActivity;
    private DrawerLayout mDrawer;

    @Before
    public void startWithTheSiteGames() throws Exception {
        mServer = new SiteServer();
        // The activity takes its games from this server; the drawer is fetched once and reused by
        // every helper below.
        mActivity = startWithSiteGames(mServer);
        mDrawer = mActivity.getDrawerLayout();
    }

    @After
    public void stopSite() {
        mServer.close();
    }

    private RecyclerView list() {
        return (RecyclerView) mActivity.findViewById(R.id.fragment_game_list_recyclerview);
    }

    private ViewGroup drawerHeaders() {
        return (ViewGroup) mActivity.findViewById(R.id.fragment_game_list_drawer_headers_contents);
    }

    private void openDrawer() throws Exception {
        mDrawer.openDrawer(GravityCompat.START);
        waitForDrawer(mDrawer, true);
    }

    /**
     * The drawer has to be open for the click to reach its entry. The tests pass "sortDialog" as
     * the tag for both the group and the sort entry, so the dialog returned is whichever fragment
     * holds that tag.
     */
    private AlertDialog openSettingDialog(int item, String tag) throws Exception {
        openDrawer();
        ((ViewGroup) mActivity.findViewById(R.id.fragment_game_list_drawer_settings_contents))
                .getChildAt(item).performClick();
        // The click is expected to close the drawer; the dialog fragment is looked up only after
        // that wait has let the main looper run.
        waitForDrawer(mDrawer, false);
        return (AlertDialog) ((DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    /**
     * Clicks each position in turn. In the multi-choice group dialog each click toggles a column,
     * so a position given twice ends up unchanged. Positions index the list's child views, so they
     * must be on screen.
     */
    private static void choose(AlertDialog dialog, int... positions) {
        ListView choices = dialog.getListView();
        for (int position : positions) {
            choices.performItemClick(choices.getChildAt(position), position, position);
        }
    }

    /**
     * Header rows have no title view, so their header text is read instead. Each position is
     * scrolled to and the main looper idled before its holder is fetched; otherwise rows that are
     * not laid out have no holder.
     */
    private List<String> rowTexts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            list().scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list().findViewHolderForAdapterPosition(i).itemView;
            TextView title = (TextView) row.findViewById(R.id.list_item_game_title);
            texts.add((title != null ? title
                    : (TextView) row.findViewById(R.id.list_item_game_header_text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void sortBySizeReordersTheListAndCancelChangesNothing() throws Exception {
        // Position 1 in the sort dialog stands for "total_size". Cancel must leave the default
        // "title" in place even though an item was clicked.
        AlertDialog dialog = openSettingDialog(SORT, "sortDialog");
        choose(dialog, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("title", SettingsManager.get(mActivity).getSortBy());

        dialog = openSettingDialog(SORT, "sortDialog");
        choose(dialog, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("total_size", SettingsManager.get(mActivity).getSortBy());

        // All three group columns start checked, so clicking 0, 1 and 2 unchecks every one. The
        // list is then ungrouped: five game rows with no header rows, in total-size order.
        AlertDialog group = openSettingDialog(GROUP, "sortDialog");
        choose(group, 0, 1, 2);
        group.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Gamma Puzzle", "Epsilon Story", "Alpha Racer", "Delta Tactics",
                "Beta Quest"), rowTexts());
    }

    @Test
    public void groupByPlatformRegroupsTheListAndRebuildsTheDrawerHeaders() throws Exception {
        AlertDialog dialog = openSettingDialog(GROUP, "sortDialog");
        // Every column starts checked; leaving only platform.
        choose(dialog, 0, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("platform"), SettingsManager.get(mActivity).getGroupBy());
        // One header row per platform, in the order Console then Handheld, with each group's games
        // in title order. The drawer gets one header entry per group, two here.
        assertEquals(Arrays.asList("Console", "Beta Quest", "Delta Tactics", "Handheld", "Alpha Racer",
                "Epsilon Story", "Gamma Puzzle"), rowTexts());
        assertEquals(2, drawerHeaders().getChildCount());
        assertEquals("Handheld", ((TextView) drawerHeaders().getChildAt(1)
                .findViewById(R.id.list_item_navigation_text_textview)).getText().toString());

        dialog = openSettingDialog(GROUP, "sortDialog");
        // Platform is the only checked column, so clicking it leaves no grouping at all, and the
        // drawer's headers section is then hidden.
        choose(dialog, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mActivity.findViewById(R.id.fragment_game_list_drawer_headers_section).getVisibility());
    }

    @Test
    public void headerInTheDrawerScrollsItsGroupToTheTopAndShowsSelected() throws Exception {
        // With the default grouping of user, platform and format, the site's games form four
        // groups, and the first group's entry starts selected.
        assertEquals(4, drawerHeaders().getChildCount());
        assertTrue(drawerHeaders().getChildAt(0).isSelected());

        openDrawer();
        drawerHeaders().getChildAt(1).performClick();
        waitForDrawer(mDrawer, false);
        LinearLayoutManager layout = (LinearLayoutManager) list().getLayoutManager();
        // The first group holds one game, so the second header sits at adapter position 2 (header
        // 0, game 1, header 2). The scroll is polled until that row is first and flush with the
        // top.
        waitUntil(() -> layout.findFirstVisibleItemPosition() == 2
                && list().findViewHolderForAdapterPosition(2).itemView.getTop() == 0);

        // A header view outside the list shows the combined text of the group now at the top, with
        // the grouped fields joined by " - ".
        assertEquals("alice - Handheld - Digital", ((TextView) mActivity.findViewById(R.id.fragment_game_list_header)
                .findViewById(R.id.list_item_game_header_text)).getText().toString());
        assertTrue(drawerHeaders().getChildAt(1).isSelected());
        assertFalse(drawerHeaders().getChildAt(0).isSelected());
    }
}
