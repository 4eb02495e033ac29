package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ThumbnailDownloaderTest extends AppTestCase {

    private static final int RED = Color.rgb(229, 57, 53);
    private static final int GREEN = Color.rgb(67, 160, 71);

    /** Starts a downloader whose targets are names, and notes each delivery by the image's colour. */
    private static ThumbnailDownloader<String> start(List<String> delivered) {
        ThumbnailDownloader<String> downloader = new ThumbnailDownloader<>(new Handler(Looper.getMainLooper()));
        downloader.setThumbnailDownloadListener(new ThumbnailDownloader.ThumbnailDownloadListener<String>() {
            @Override
            public void onThumbnailDownloaded(String target, Bitmap thumbnail) {
                int pixel = thumbnail == null ? 0 : thumbnail.getPixel(32, 32);
                delivered.add(target + (pixel == RED ? " red" : pixel == GREEN ? " green" : " other"));
            }

            @Override
            public File getCacheDir() {
                return RuntimeEnvironment.getApplication().getCacheDir();
            }
        });
        downloader.start();
        downloader.getLooper();
        return downloader;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowQueuedAgainGetsOnlyItsLatestImage() throws Exception {
        List<String> delivered = new ArrayList<>();
        ThumbnailDownloader<String> downloader = start(delivered);
        try (SiteServer server = new SiteServer()) {
            String img = "http://127.0.0.1:" + server.port() + "/cma/img/";

            // The row is rebound to another game while its first image is still downloading.
            CountDownLatch gate = server.closeGate();
            downloader.queueThumbnail("row", img + "GAME00001.png", "GAME00001");
            waitUntil(() -> server.requests.get() == 1);
            downloader.queueThumbnail("row", img + "GAME00002.png", "GAME00002");
            gate.countDown();
            waitUntil(() -> !delivered.isEmpty());
            assertEquals(Arrays.asList("row green"), delivered);

            // A cache hit replaces a pending download; another row queued behind that download
            // shows when its delivery has run.
            gate = server.closeGate();
            downloader.queueThumbnail("row", img + "GAME00003.png", "GAME00003");
            waitUntil(() -> server.requests.get() == 3);
            downloader.queueThumbnail("row", img + "GAME00002.png", "GAME00002");
            downloader.queueThumbnail("other row", img + "GAME00003.png", "GAME00003");
            gate.countDown();
            waitUntil(() -> delivered.contains("other row other"));
            assertEquals(Arrays.asList("row green", "row green", "other row other"), delivered);
        } finally {
            downloader.quit();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageThatDoesNotDecodeLeavesTheNextRowsComing() throws Exception {
        List<String> delivered = new ArrayList<>();
        ThumbnailDownloader<String> downloader = start(delivered);
        try (SiteServer server = new SiteServer()) {
            server.replies.put("/cma/img/BAD.png", "not an image");
            String img = "http://127.0.0.1:" + server.port() + "/cma/img/";
            downloader.queueThumbnail("bad row", img + "BAD.png", "BAD");
            downloader.queueThumbnail("row", img + "GAME00001.png", "GAME00001");
            waitUntil(() -> delivered.contains("row red"));
        } finally {
            downloader.quit();
        }
    }
}
