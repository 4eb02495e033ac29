/*
 * Loads thumbnail bitmaps for display targets of type T on its own looper thread and keeps up to
 * 100 of them in memory, keyed by cache file name. queueThumbnail records the latest URL for a
 * target in mRequestMap and posts a download message; the looper loads the bitmap through
 * GameDownloader into the listener's cache directory, then posts delivery to mResponseHandler.
 * queueCacheThumbnail only warms the memory cache and has no target. The handlers and cache are
 * created in onLooperPrepared, so the thread's looper must be ready before any queue or clear
 * method is called, and a listener must be set before results arrive.
 */
package ca.solvavan.android.cmaandroid;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ThumbnailDownloader<T> extends HandlerThread {
    private static final String TAG = "ThumbnailDownloader";
    private static final int MESSAGE_DOWNLOAD = 0;
    private static final int MESSAGE_CACHE = 1;

    private Handler mRequestHandler;
    private Handler mCacheHandler;
    private Handler mResponseHandler;
    /**
     * Holds only the latest request per target, because each queueThumbnail call replaces the
     * entry; the download message carries only the target, so it reads whatever URL is current
     * when it runs.
     */
    private ConcurrentMap<T,UrlInfo> mRequestMap = new ConcurrentHashMap<>();
    private ThumbnailDownloadListener<T> mThumbnailDownloadListener;
    private LruCache<String, Bitmap> mBitmapCache;

    private class UrlInfo {
        private String mUrl;
        private String mCacheFileName;

        public UrlInfo(String url, String cacheFileName) {
            mUrl = url;
            mCacheFileName = cacheFileName;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getCacheFileName() {
            return mCacheFileName;
        }

        @Override
        public String toString() {
            return "URL: " + getUrl() + " Cache: " + getCacheFileName();
        }
    }

    public interface ThumbnailDownloadListener<T> {
        void onThumbnailDownloaded(T target, Bitmap thumbnail);
        File getCacheDir();
    }

    public void setThumbnailDownloadListener(ThumbnailDownloadListener<T> thumbnailDownloadListener) {
        mThumbnailDownloadListener = thumbnailDownloadListener;
    }

    public ThumbnailDownloader(Handler responseHandler) {
        super(TAG);
        mResponseHandler = responseHandler;
    }

    @Override
    protected void onLooperPrepared() {
        // A Handler built with no looper binds to the current thread's looper, which is this
        // thread's here, so both handlers do their work off the caller's thread.
        mRequestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_DOWNLOAD) {
                    final T target = (T)msg.obj;
                    Log.i(TAG, "Got a request for " + mRequestMap.get(target));
                    handleRequest(target);
                }
            }
        };
        mCacheHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_CACHE) {
                    final UrlInfo urlInfo = (UrlInfo)msg.obj;
                    Log.i(TAG, "Got a cache request for URL: " + urlInfo);
                    cacheBitmap(urlInfo);
                }
            }
        };

        mBitmapCache = new LruCache<>(100);
    }

    // Public interface methods

    public void queueCacheThumbnail(String url, String cacheFileName) {
        Log.i(TAG, "Got a URL to cache: " + url);
        if (url != null) {
            // Without a cache file name, the URL itself becomes the cache key.
            cacheFileName = cacheFileName != null ? cacheFileName : url;
            // Images already in the cache are not queued again; a miss is queued even if the same
            // request is pending, and loadBitmap checks the cache again.
            Bitmap bitmap = mBitmapCache.get(cacheFileName);

            if (bitmap == null) {
                UrlInfo urlInfo = new UrlInfo(url, cacheFileName);
                mCacheHandler.obtainMessage(MESSAGE_CACHE, urlInfo).sendToTarget();
            }
        }
    }

    public void queueThumbnail(T target, String url, String cacheFileName) {
        Log.i(TAG, "Got a URL: " + url);

        if (url == null) {
            // A null URL cancels the target's pending request: the queued message still runs but
            // finds no entry and does nothing.
            mRequestMap.remove(target);
        } else {
            cacheFileName = cacheFileName != null ? cacheFileName : url;
            Bitmap bitmap = mBitmapCache.get(cacheFileName);

            if (bitmap == null) {
                mRequestMap.put(target, new UrlInfo(url, cacheFileName));
                mRequestHandler.obtainMessage(MESSAGE_DOWNLOAD, target).sendToTarget();
            } else {
                Log.i(TAG, "Cache hit");
                // Cache hits are delivered synchronously on the caller's thread instead of via
                // mResponseHandler, and drop any pending request so it cannot arrive on top.
                mRequestMap.remove(target);
                mThumbnailDownloadListener.onThumbnailDownloaded(target, bitmap);
            }
        }
    }

    public void clearCacheQueue() {
        mCacheHandler.removeMessages(MESSAGE_CACHE);
    }

    public void clearQueue() {
        // This removes only queued messages; a download already running still posts its result,
        // which is delivered if the target's entry still matches.
        mRequestHandler.removeMessages(MESSAGE_DOWNLOAD);
        clearCacheQueue();
    }

    // Private methods

    private void cacheBitmap(UrlInfo urlInfo) {
        if (urlInfo != null) {
            try {
                // The loaded bitmap is discarded here; only the cache entry matters.
                loadBitmap(urlInfo);
            } catch (IOException ioe) {
                Log.e(TAG, "Error caching image", ioe);
            }
        }
    }

    private Bitmap loadBitmap(UrlInfo urlInfo) throws IOException {
        Bitmap bitmap = mBitmapCache.get(urlInfo.getCacheFileName());
        if (bitmap == null) {
            GameDownloader downloader = new GameDownloader();
            // This runs on the shared looper thread, so a slow download delays every later
            // download and cache message.
            bitmap = downloader.getCachedBitmap(urlInfo.getUrl(), urlInfo.getCacheFileName(),
                    mThumbnailDownloadListener.getCacheDir());
            // Stored under the cache file name so download and prefetch requests for the same
            // image share an entry; bytes that do not decode give no bitmap to store.
            if (bitmap != null) {
                mBitmapCache.put(urlInfo.getCacheFileName(), bitmap);
            }
        }
        return bitmap;
    }

    private void handleRequest(final T target) {
        try {
            final UrlInfo urlInfo = mRequestMap.get(target);
            if (urlInfo != null) {
                // A null result from loadBitmap means nothing was decoded, and the listener then
                // receives null.
                final Bitmap bitmap = loadBitmap(urlInfo);
                Log.i(TAG, "Bitmap created");
                mResponseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request may have been cancelled or replaced while downloading; only
                        // a target whose current request is this one receives the bitmap, and
                        // removing it prevents a second delivery.
                        if (mRequestMap.remove(target, urlInfo)) {
                            mThumbnailDownloadListener.onThumbnailDownloaded(target, bitmap);
                        }
                    }
                });
            }
        } catch (IOException ioe) {
            Log.e(TAG, "Error downloading image", ioe);
        }
    }
}
