/*
 * Runs ThumbnailDownloader on its own thread against a SiteServer, with String names as targets
 * and deliveries posted to the main looper. The listener records each delivery as the target plus
 * the colour found at pixel (32, 32). That lets the assertions tell which image reached which
 * target: GAME00001 gives red, GAME00002 green, and GAME00003 neither. Tests close the server's
 * gate to hold a download in flight while they queue more work, then poll with waitUntil until the
 * expected deliveries arrive.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailDownloaderTest extends AppTestCase {

    /**
     * The colours the test expects at pixel (32, 32) of the site's images; any other pixel is
     * recorded as "other".
     */
    private static final int RED = Color.rgb(229, 57, 53);
    private static final int GREEN = Color.rgb(67, 160, 71);

    private final List<String> mDelivered = new ArrayList<>();
    private ThumbnailDownloader<String> mDownloader;
    private SiteServer mServer;
    private String mImg;

    /** Starts a downloader whose targets are names, noting each delivery by the image's colour. */
    @Before
    public void startDownloaderAndSite() throws Exception {
        mDownloader = new ThumbnailDownloader<>(new Handler(Looper.getMainLooper()));
        mDownloader.setThumbnailDownloadListener(new ThumbnailDownloader.ThumbnailDownloadListener<String>() {
            @Override
            public void onThumbnailDownloaded(String target, Bitmap thumbnail) {
                // A null bitmap counts as pixel 0, which matches neither colour, so a delivery
                // without an image is recorded as "other".
                int pixel = thumbnail == null ? 0 : thumbnail.getPixel(32, 32);
                mDelivered.add(target + (pixel == RED ? " red" : pixel == GREEN ? " green" : " other"));
            }

            @Override
            public File getCacheDir() {
                return RuntimeEnvironment.getApplication().getCacheDir();
            }
        });
        mDownloader.start();
        mDownloader.getLooper();
        mServer = new SiteServer();
        mImg = "http://127.0.0.1:" + mServer.port() + "/cma/img/";
    }

    @After
    public void stopDownloaderAndSite() {
        // Closing the server first opens its gate, so a download still held there can finish
        // before the downloader quits.
        mServer.close();
        mDownloader.quit();
    }

    @Test
    public void aRowQueuedAgainGetsOnlyItsLatestImage() throws Exception {
        // The row is rebound to another game while its first image is still downloading.
        CountDownLatch gate = mServer.closeGate();
        mDownloader.queueThumbnail("row", mImg + "GAME00001.png", "GAME00001");
        // Waiting for the first request makes sure the GAME00001 download is already held at the
        // gate before the row is queued again.
        waitUntil(() -> mServer.requests.get() == 1);
        // After this, only the latest image for "row" may arrive, so exactly one delivery, green,
        // is expected.
        mDownloader.queueThumbnail("row", mImg + "GAME00002.png", "GAME00002");
        gate.countDown();
        waitUntil(() -> !mDelivered.isEmpty());
        assertEquals(Arrays.asList("row green"), mDelivered);

        // A cache hit replaces a pending download; another row queued behind that download
        // shows when its delivery has run.
        gate = mServer.closeGate();
        mDownloader.queueThumbnail("row", mImg + "GAME00003.png", "GAME00003");
        // Three requests means GAME00001, GAME00002 and now GAME00003. GAME00002 is already cached
        // from above, so queuing it below causes no new request.
        waitUntil(() -> mServer.requests.get() == 3);
        // The cache hit for GAME00002 replaces the pending GAME00003 for "row" and is delivered as
        // a second "row green".
        mDownloader.queueThumbnail("row", mImg + "GAME00002.png", "GAME00002");
        // This row waits on the GAME00003 download held at the gate, and is delivered once the
        // gate opens.
        mDownloader.queueThumbnail("other row", mImg + "GAME00003.png", "GAME00003");
        gate.countDown();
        waitUntil(() -> mDelivered.contains("other row other"));
        // Checking the whole list also confirms that "row" got no GAME00003 delivery after its
        // cache hit.
        assertEquals(Arrays.asList("row green", "row green", "other row other"), mDelivered);
    }

    @Test
    public void anImageThatDoesNotDecodeLeavesTheNextRowsComing() throws Exception {
        // The body at this path is text, not an image, so decoding it fails. The following row
        // must still receive its red image.
        mServer.replies.put("/cma/img/BAD.png", "not an image");
        mDownloader.queueThumbnail("bad row", mImg + "BAD.png", "BAD");
        mDownloader.queueThumbnail("row", mImg + "GAME00001.png", "GAME00001");
        waitUntil(() -> mDelivered.contains("row red"));
    }
}
