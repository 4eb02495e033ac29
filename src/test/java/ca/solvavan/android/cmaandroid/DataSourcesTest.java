/*
 * Drives the site-management screens end to end: the game list's drawer opens the site list, the
 * site list starts CmaWebSiteEditActivity for a new or clicked site, and saving or deleting there
 * must finish that activity with RESULT_OK. Each test then pauses and resumes the site list, as on
 * return from the edit screen, and checks the rows it shows.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


public class DataSourcesTest extends AppTestCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TextView field(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Asserts that the last intent started from the given activity targets the edit screen, and
     * builds that screen from the same intent so any site id it carries reaches the form.
     */
    private static Activity startEdit(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CmaWebSiteEditActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CmaWebSiteEditActivity.class, started).setup().get();
    }

    /**
     * Idles the main looper first so work posted during setup has run before the menu item's view
     * is looked up and clicked.
     */
    private static void clickMenuItem(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static RecyclerView sites(Activity list) {
        return (RecyclerView) list.findViewById(R.id.fragment_cmaweb_site_list_recyclerview);
    }

    @Test
    public void drawerOpensTheSiteListWhoseButtonAddsASite() throws Exception {
        GameListActivity games = Robolectric.buildActivity(GameListActivity.class).setup().get();
        DrawerLayout drawer = games.getDrawerLayout();
        drawer.openDrawer(GravityCompat.START);
        waitForDrawer(drawer, true);
        ((ViewGroup) games.findViewById(R.id.fragment_game_list_drawer_settings_contents)).getChildAt(2).performClick();
        // The click above went to the third child of the drawer's settings contents, the entry the
        // assertion below expects to open the site list; the drawer must finish closing before the
        // started intent is read.
        waitForDrawer(drawer, false);
        Intent started = shadowOf(games).getNextStartedActivity();
        assertEquals(CmaWebSiteListActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<CmaWebSiteListActivity> controller =
                Robolectric.buildActivity(CmaWebSiteListActivity.class, started).setup();
        Activity list = controller.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.fragment_cmaweb_site_list_empty_view).getVisibility());

        list.findViewById(R.id.fragment_cmaweb_site_list_add_button).performClick();
        Activity edit = startEdit(list);
        assertEquals(edit.getString(R.string.cmaweb_site_add_title), edit.getTitle().toString());
        // A new site defaults to http, so its radio button starts checked.
        assertTrue(((CompoundButton) edit.findViewById(R.id.fragment_cmaweb_site_edit_radio_http)).isChecked());
        field(edit, R.id.fragment_cmaweb_site_edit_scheme_hostname).setText("127.0.0.1");
        field(edit, R.id.fragment_cmaweb_site_edit_scheme_directory).setText("cma");
        field(edit, R.id.fragment_cmaweb_site_edit_scheme_port).setText("8000");
        clickMenuItem(edit, R.id.menu_item_save_cmaweb_site);

        // Pausing and resuming mirrors the return from the edit screen, after which the list is
        // expected to show the saved site.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sites(list).getVisibility());
        assertEquals(1, sites(list).getAdapter().getItemCount());
        // The row shows scheme, host, port and directory, without the /json suffix that
        // getJsonEndpoint adds.
        assertEquals("http://127.0.0.1:8000/cma",
                ((TextView) sites(list).findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    @Test
    public void aClickedSiteLoadsIntoTheFormAndSavingStoresTheChange() {
        storeSite("cma", 8000);
        ActivityController<CmaWebSiteListActivity> controller =
                Robolectric.buildActivity(CmaWebSiteListActivity.class).setup();
        Activity list = controller.get();
        sites(list).findViewHolderForAdapterPosition(0).itemView.performClick();

        Activity edit = startEdit(list);
        assertEquals(edit.getString(R.string.cmaweb_site_edit_title), edit.getTitle().toString());
        assertEquals("127.0.0.1", text(edit, R.id.fragment_cmaweb_site_edit_scheme_hostname));
        assertEquals("cma", text(edit, R.id.fragment_cmaweb_site_edit_scheme_directory));
        assertEquals("8000", text(edit, R.id.fragment_cmaweb_site_edit_scheme_port));
        edit.findViewById(R.id.fragment_cmaweb_site_edit_radio_https).performClick();
        field(edit, R.id.fragment_cmaweb_site_edit_scheme_port).setText("");
        clickMenuItem(edit, R.id.menu_item_save_cmaweb_site);

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one row: the edit updated the stored site instead of adding another.
        assertEquals(1, sites(list).getAdapter().getItemCount());
        assertEquals("https://127.0.0.1/cma",
                ((TextView) sites(list).findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    @Test
    public void deletingASiteEmptiesTheListAndTakesItsGamesOffTheGameList() throws Exception {
        // The game list asks the site for the game's thumbnail.
        SiteServer server = new SiteServer();
        storeGame(storeSite("cma", server.port()), "Old Game");
        ActivityController<GameListActivity> games = Robolectric.buildActivity(GameListActivity.class).setup();
        assertEquals(View.VISIBLE, games.get().findViewById(R.id.fragment_game_list_list).getVisibility());
        // Paused while the site is deleted; its resume below is what must notice that the site and
        // its game are gone.
        games.pause();

        ActivityController<CmaWebSiteListActivity> controller =
                Robolectric.buildActivity(CmaWebSiteListActivity.class).setup();
        Activity list = controller.get();
        sites(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The delete item is shown here because the clicked site is stored and so has an id.
        clickMenuItem(startEdit(list), R.id.menu_item_delete_cmaweb_site);

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.fragment_cmaweb_site_list_empty_view).getVisibility());
        assertEquals(View.GONE, sites(list).getVisibility());
        games.resume();
        // With its only site deleted, the game list falls back to the no-sites message rather than
        // showing the old game.
        assertEquals(games.get().getString(R.string.empty_cmawebsites),
                text(games.get(), R.id.fragment_game_list_empty_text));
        server.close();
    }
}
