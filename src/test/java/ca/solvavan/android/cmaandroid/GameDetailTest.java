/*
 * Tests the game detail screen after startWithSiteGames has loaded the site's nine rows from a
 * SiteServer. On a phone a row click starts GameDetailActivity; under the large-screen qualifier
 * the same click fills a pane in the list activity instead. Icon and chart checks read real
 * pixels, so the class runs in native graphics mode, and the server is closed after each test.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.utils.ColorTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDetailTest extends AppTestCase {

    private SiteServer mServer;
    private GameListActivity mList;

    @Before
    public void startWithTheSiteGames() throws Exception {
        mServer = new SiteServer();
        mList = startWithSiteGames(mServer);
    }

    @After
    public void stopSite() {
        mServer.close();
    }

    private RecyclerView recyclerView() {
        return (RecyclerView) mList.findViewById(R.id.fragment_game_list_recyclerview);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Draws the view into a bitmap of its laid-out size and collects each distinct ARGB value;
     * Bitmap.createBitmap throws if the view has zero width or height, so the view must already be
     * laid out.
     */
    private static Set<Integer> colours(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours;
    }

    @Test
    public void onAPhoneAGameOpensTheDetailScreenWithItsRowsIconAndStorageChart() throws Exception {
        // Row 3 is Alpha Racer, whose game, patch, DLC, save data and other sizes are all above 0.
        recyclerView().findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent started = shadowOf(mList).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), started.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(GameDetailActivity.class, started).setup().get();
        assertEquals("Alpha Racer", text(detail.getWindow().getDecorView(), R.id.fragment_game_detail_game_title));
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.fragment_game_detail_game_details);
        // A divider before each of the four rows.
        assertEquals(8, rows.getChildCount());
        // Rows sit at odd indexes after their dividers, and each row holds its label in text1 and
        // its value in text2.
        assertEquals(detail.getString(R.string.game_id), text(rows.getChildAt(1), android.R.id.text1));
        assertEquals("GAME00001", text(rows.getChildAt(1), android.R.id.text2));
        assertEquals("Handheld", text(rows.getChildAt(3), android.R.id.text2));
        assertEquals("Digital", text(rows.getChildAt(5), android.R.id.text2));
        assertEquals("alice", text(rows.getChildAt(7), android.R.id.text2));

        ImageView icon = (ImageView) detail.findViewById(R.id.fragment_game_detail_icon);
        // The icon loads asynchronously, so the test polls the pixel at (32, 32) until it has the
        // expected colour.
        waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(32, 32) == Color.rgb(229, 57, 53));

        Set<Integer> chart = colours(detail.findViewById(R.id.fragment_game_detail_storage_chart));
        // Each colour in the chart library's colourful template must appear somewhere in the drawn
        // chart.
        for (int colour : ColorTemplate.COLORFUL_COLORS) {
            assertTrue(chart.contains(colour));
        }
    }

    @Test
    public void aDetailScreenClosedBeforeItsIconLoadsStillCachesTheIcon() throws Exception {
        // Once the list shows Alpha Racer's icon, its cached file is removed for the detail screen
        // to download again.
        View row = recyclerView().findViewHolderForAdapterPosition(3).itemView;
        ImageView rowIcon = (ImageView) row.findViewById(R.id.list_item_game_image);
        waitUntil(() -> ((BitmapDrawable) rowIcon.getDrawable()).getBitmap().getPixel(32, 32) == Color.rgb(229, 57, 53));
        // The cached icon is a file in the cache directory named after the game id.
        File cached = new File(mList.getCacheDir(), "GAME00001");
        assertTrue(cached.delete());

        // The icon's task waits behind this one until the screen is gone.
        CountDownLatch hold = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Blocks this task until the test counts the latch down; tasks queued after it
                    // wait with it.
                    hold.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, since the exception is
                    // swallowed here.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        row.performClick();
        // The detail screen goes through its whole lifecycle to destroy while its icon task is
        // still queued behind the blocker.
        Robolectric.buildActivity(GameDetailActivity.class, shadowOf(mList).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // Releases the blocker; waitForAsyncTasks then returns only after every queued task, the
        // icon download included, has posted its result.
        hold.countDown();
        waitForAsyncTasks();
        // The icon must be written to the cache even though its screen no longer exists.
        assertTrue(cached.isFile());
    }

    /**
     * The w960dp-h600dp qualifier makes the list activity use its layout with a detail pane, as
     * the assertions below expect.
     */
    @Test
    @Config(qualifiers = "w960dp-h600dp")
    public void onALargeScreenAGameFillsTheDetailPaneAndItsRowShowsSelected() throws Exception {
        recyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No activity is started; the detail is shown in the pane instead.
        assertNull(shadowOf(mList).getNextStartedActivity());
        View pane = mList.findViewById(R.id.detail_fragment_container);
        assertEquals("Beta Quest", text(pane, R.id.fragment_game_detail_game_title));
        // The clicked row is marked selected to show which game fills the pane.
        assertTrue(recyclerView().findViewHolderForAdapterPosition(1).itemView.isSelected());
        // Beta Quest has only game and save data sizes: two slices, no third colour.
        Set<Integer> chart = colours(pane.findViewById(R.id.fragment_game_detail_storage_chart));
        assertTrue(chart.contains(ColorTemplate.COLORFUL_COLORS[1]));
        assertTrue(!chart.contains(ColorTemplate.COLORFUL_COLORS[2]));
    }

    @Test
    public void aGameIdThatIsNotStoredFinishesTheDetailScreen() {
        // Id 999 is not among the stored games, so the detail activity finishes instead of showing
        // anything.
        Activity detail = Robolectric.buildActivity(GameDetailActivity.class,
                GameDetailActivity.newIntent(mList, 999L)).setup().get();
        assertTrue(detail.isFinishing());
    }
}
