/*
 * Shows local or remote images in ImageViews and keeps decoded bitmaps in an in-memory LRU cache
 * sized in bytes. display tags the view with the URL and hands loadImage to Threads.execute.
 * Remote URLs are served from the FileDownloader cache file, or downloaded first, and showBitmap
 * decodes the file and posts it to the main thread, applying it only if the view's tag still
 * matches. A static paused flag, set by clearMemory and cleared by getInstance, stops new loads
 * and bitmap updates.
 */
package com.ixtafen.service.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import app.sdk.Threads;

import java.io.File;

public class ImageLoader {

    private final static int _CACHE_SIZE;
    private final static ImageLoader instance;
    private final static FileDownloader downloader;
    private static LruCache memoryCache;
    private static boolean paused = false;
    private final Handler mainHandler;

    static {
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE); // no int overflow on heaps of 2 GB or more
        // The cap is a ninth of the heap in bytes; a 256 MiB heap gives about 28.4 MiB.
        _CACHE_SIZE = maxSize / 9;
        instance = new ImageLoader();
        downloader = new FileDownloader();
    }

    private ImageLoader() {
        mainHandler = new Handler(Looper.getMainLooper());
        if (memoryCache == null) {
            memoryCache = new LruCache(_CACHE_SIZE) {
                @Override
                protected int sizeOf(Object key, Object value) {
                    if (value == null || ((Bitmap) value).isRecycled()) {
                        return 0;
                    } else {
                        return ((Bitmap) value).getByteCount();
                    }

                }

                @Override
                protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {

                    super.entryRemoved(evicted, key, oldValue, newValue);
                }
            };
        }
    }

    private void loadImage(final String url, final ImageView view) {
        if (paused) return;
        if (url.startsWith("http")) {
            File targetFile = FileDownloader.getFile(url);
            if (!targetFile.exists()) {
                // Sync mode caps the shared downloader at one running URL.
                downloader.setCanDownloadSyncLikeFile(true);
                downloader.download(url, new ImageLoadCallback(this, view));
            } else {
                showBitmap(view, targetFile.getAbsolutePath(), url);
            }
        } else {
            showBitmap(view, url, url);
        }
    }

    private static void applyBitmap(Bitmap bitmap, ImageView view) {
        if (!paused && !bitmap.isRecycled()) {
            view.setImageBitmap(bitmap);
        }
    }

    private Bitmap loadBitmap(String url) {
        // The key is the local file path, not the remote URL.
        Bitmap bitmap = (Bitmap) memoryCache.get(url);
        if (bitmap == null || bitmap.isRecycled()) {
            Bitmap decodeFile = BitmapFactory.decodeFile(Uri.parse(url).getPath());
            if (decodeFile != null && !decodeFile.isRecycled()) {
                memoryCache.put(url, decodeFile);
                bitmap = decodeFile;
            }

        }
        return bitmap;
    }

    final void showBitmap(final ImageView view, String path, final String src) {
        final Bitmap finalBitmap = loadBitmap(path);
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            mainHandler.post(() -> {
                // A view rebound to another URL by a later display call carries a different tag,
                // so the stale bitmap is dropped; clearing the tag makes each load apply once.
                if (src.equals(view.getTag())) {
                    view.setTag(null);
                    applyBitmap(finalBitmap, view);
                }
            });
        }
    }

    public static ImageLoader getInstance() {
        // Fetching the instance resumes loading after clearMemory.
        paused = false;
        return instance;
    }

    public void clearMemory() {
        paused = true;
        if (memoryCache.size() > 0) {
            memoryCache.evictAll();
        }
    }

    public void display(ImageView view, String url) {
        if (paused) return;
        view.setTag(url);
        Threads.execute(() -> loadImage(url, view));
    }

}
