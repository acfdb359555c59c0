/*
 * Downloads URLs into a cache directory, and skips the network when a CacheFactory says the
 * existing file is still valid. download checks the cache and either reports success at once or
 * calls startDownloadThread, which pushes a task onto a stack shared by all instances.
 * processQueue takes the newest eligible task, records its URL in the shared runningUrls list and
 * hands a DownloadRunnable to a single-thread executor. The runnable calls HttpDownloader, reports
 * to the task's ResultCallback and the instance's listener, frees the URL and calls processQueue
 * again. File paths fall under the app's files directory only after init has set homePath.
 */
package com.ixtafen.service.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {

    /**
     * Default cap on how many URLs processQueue lets sit in runningUrls at once.
     */
    private static final int DefaultThreadMaxSize = 3;

    /**
     * Shared by every instance and taken from the top, so the most recently requested URL is
     * started first; every access happens inside synchronized (pendingTasks).
     */
    private static final Stack<DownloadTask> pendingTasks = new Stack<>();
    // 同时只有一个任务在执行，其他任务全部等待
    private static final ExecutorService executor = new ThreadPoolExecutor(
            0, 1,
            1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new DownloaderThreadFactory()
    );
    /**
     * May be null; all reports go through forwarder, which does the null check.
     */
    private final DownloadListener listener;
    /**
     * When null, download treats no file as cached and always fetches, and getCachedFile falls
     * back to the static getFile.
     */
    private CacheFactory cacheFactory;
    /**
     * 设置执行顺序要求严谨的请求可由此控制,为true时,最大线程数始终为1,有依赖顺序的下载请求,应按顺序连续调用FileDownloader.download
     */
    private boolean canDownloadSyncLikeFile = false;
    private int threadMaxSize = DefaultThreadMaxSize;
    /**
     * Set once by init; getFile prefixes every cache file name with it.
     */
    private static String homePath = "";

    /**
     * Holds the URLs handed to the executor and not yet finished. It is static, so the
     * threadMaxSize check in processQueue counts the tasks of every instance. A URL appears twice
     * when canDownloadSyncLikeFile lets a duplicate start.
     */
    private static final List<String> runningUrls = Collections.synchronizedList(new ArrayList<>());
    private final DownloadListener forwarder = new ForwardingListener();
    private class ForwardingListener implements DownloadListener {

        @Override
        public void onProgress(DownloadRequest request, float progress) {
            if (listener != null) {
                listener.onProgress(request, progress);
            }
        }

        @Override
        public void onComplete(DownloadRequest request, DownloadResult result) {
            if (listener != null) {
                listener.onComplete(request, result);
            }
        }
    }
    /**
     * Set by stop and cleared by each download call; it is checked in processQueue and when a
     * DownloadRunnable starts, not while a transfer is in progress.
     */
    private boolean stopped = false;

    /**
     * @param listener 接收本实例所有下载任务的进度与结果，可为 null
     */
    public FileDownloader(@Nullable DownloadListener listener) {
        this.listener = listener;
    }

    public FileDownloader() {
        this(null);
    }

    private static class DownloaderThreadFactory implements ThreadFactory {

        /**
         * A thread dies after 1 second idle and a new one is made, so numbers keep rising:
         * IxtafenAd-01, IxtafenAd-02, and from 100 on the name has three digits.
         */
        AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            thread.setName(String.format(Locale.getDefault(), "IxtafenAd-%02d", threadCounter.getAndIncrement()));
            return thread;
        }
    }

    /**
     * getFile picks the local path for a URL; isExpired is consulted only when that file exists,
     * and true forces a fresh download.
     */
    public interface CacheFactory {

        File getFile(String url);

        boolean isExpired(String url, File file);
    }

    public static class DownloadError {

        public String message;

        public DownloadError(String message) {
            this.message = message;
        }
    }

    public static class DownloadResult {

        //progress = 1; complete = 2; error = -1;
        public int code;
        public float progress;
        public DownloadError error;

        public DownloadResult(int code) {
            this.code = code;
        }

        public DownloadResult(int code, DownloadError error) {
            this.code = code;
            this.error = error;
        }

        public DownloadResult(int code, float progress) {
            this.code = code;
            this.progress = progress;
        }

    }

    public static class DownloadRequest {

        public String url;
        public String filePath;
    }

    public static class DownloadTask {

        public String url;
        public String filePath;
        public ResultCallback callback;
        /**
         * The instance whose startDownloadThread queued the task. Duplicates are merged only
         * within one owner, and the owner's DownloadRunnable runs the task, so the owner's stopped
         * flag and listener apply.
         */
        FileDownloader owner;

        public DownloadTask(String url, String filePath, ResultCallback callback) {
            this.url = url;
            this.filePath = filePath;
            this.callback = callback;
        }
    }

    public interface DownloadListener {

        void onProgress(DownloadRequest request, float progress);

        void onComplete(DownloadRequest request, DownloadResult result);
    }

    /**
     * Receives code 1 progress updates and then one code 2 or -1 result, unless the task is
     * stopped before it starts; a cache hit or an invalid URL delivers only the final result, on
     * the caller's thread.
     */
    public interface ResultCallback {

        public abstract void onResult(DownloadRequest request, DownloadResult result);
    }

    public void download(String url) {
        download(url, null);
    }

    /**
     * A URL must start with "http", so "https" passes too; anything else, null included, fails at
     * once with code -1. Example with ExpiringCacheFactory: a file last modified 200 hours ago is
     * expired and fetched again, while one modified 10 hours ago is reported as code 2 without any
     * network call.
     */
    public void download(String url, @Nullable ResultCallback callback) {
        // Calling download undoes an earlier stop for this instance, so pending tasks can start
        // again.
        stopped = false;
        if (url == null || !url.startsWith("http")) {
            notifyFailure(url, "非法url:" + url, callback);
            return;
        }
        // 查询本地缓存
        final File cacheFile = getCachedFile(url);
        // The short-circuit keeps isExpired from being called with no factory or on a missing
        // file.
        if (cacheFactory == null || !cacheFile.exists()) {
            // 本地未开启文件缓存或没有缓存文件，立即返回并下载
            if (cacheFactory == null) {
                IxtafenLog.logLibInfo("IxtafenService", "未开启文件缓存,重新下载:" + cacheFile.getName());
            } else {
                IxtafenLog.logLibInfo("IxtafenService", "缓存文件不存在,重新下载:" + cacheFile.getName());
            }
            startDownloadThread(url, cacheFile.getAbsolutePath(), callback);
        } else if (cacheFactory.isExpired(url, cacheFile)) {
            // 本地缓存已过期，立即返回并下载
            IxtafenLog.logLibInfo("IxtafenService", "缓存文件超时,重新下载:" + cacheFile.getName());
            startDownloadThread(url, cacheFile.getAbsolutePath(), callback);
        } else {
            // 本地文件已存在，立即返回
            IxtafenLog.logLibInfo("IxtafenService", "缓存文件有效:" + cacheFile.getName());
            // Delivered synchronously, before download returns.
            notifySuccess(url, cacheFile.getAbsolutePath(), callback);
        }
    }

    private File getCachedFile(String url) {
        return cacheFactory == null ? getFile(url) : cacheFactory.getFile(url);
    }

    public void setCacheFactory(CacheFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
    }

    /**
     * 设置执行顺序要求严谨的请求可由此控制,为true时,最大线程数始终为1,有依赖顺序的下载请求,应按顺序连续调用FileDownloader.download
     */
    public void setCanDownloadSyncLikeFile(boolean canDownloadSyncLikeFile) {
        this.canDownloadSyncLikeFile = canDownloadSyncLikeFile;
        // Turning the flag off later leaves threadMaxSize at 1; only setThreadMaxSize raises it
        // again.
        if (canDownloadSyncLikeFile) {
            setThreadMaxSize(1);
        }
    }

    public void setThreadMaxSize(int threadMaxSize) {
        this.threadMaxSize = threadMaxSize;
    }

    /**
     * Replaces any pending task of this instance for the same URL with one new task on top of the
     * stack, so a repeated request moves that URL to the front. Example: pending [A, B] with B on
     * top, request A again: the old A is removed, the new A is pushed to give [B, A], and its
     * callback is combine(oldA, newA), so both callers hear the result, the older first.
     */
    public synchronized void startDownloadThread(String url, String filePath, @Nullable ResultCallback callback) {
        synchronized (pendingTasks) {
            //除可能存在的正在下载的，去掉本实例所有待下载的相同的url任务，并合并其回调
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                DownloadTask checkTask = pendingTasks.get(i);
                if (checkTask.url.equals(url) && checkTask.owner == this) {
                    pendingTasks.remove(checkTask);
                    callback = combine(checkTask.callback, callback);
                }
            }


            DownloadTask task = new DownloadTask(url, filePath, callback);
            task.owner = this;
            pendingTasks.push(task);
            //设置线程来开始下载；
            processQueue();
        }
    }

    /**
     * Returns one callback that calls first, then second. A null or identical input collapses to
     * the other, so the same callback is not run twice.
     */
    private static ResultCallback combine(final ResultCallback first, final ResultCallback second) {
        if (first == null || first == second) return second;
        if (second == null) return first;
        return new ResultCallback() {
            @Override
            public void onResult(DownloadRequest request, DownloadResult result) {
                first.onResult(request, result);
                second.onResult(request, result);
            }
        };
    }

    /**
     * Starts tasks until the stack is empty, the shared running count reaches this instance's
     * threadMaxSize, or every pending URL is already running. Each recursive call fills one more
     * slot. With threadMaxSize 3, stack [C, B, A] with A on top and nothing running, A, B and C
     * are all handed to the executor, which still runs them one after another.
     */
    private synchronized void processQueue() {
        if (stopped) return;
        synchronized (pendingTasks) {
            if (pendingTasks.isEmpty() || runningUrls.size() >= threadMaxSize) {
                return;
            }
            DownloadTask task = null;
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                // Searching down from the top passes over URLs already downloading; with
                // canDownloadSyncLikeFile set, the top task is taken no matter what.
                if (canDownloadSyncLikeFile || !runningUrls.contains(pendingTasks.get(i).url)) {
                    task = pendingTasks.remove(i);
                    break;
                }
            }
            if (task != null) {
                String url = task.url;
                runningUrls.add(url);
                // Running through the owner's inner runnable gives the task its owner's stopped
                // flag and listener, even when another instance's call drained the queue.
                FileDownloader owner = task.owner != null ? task.owner : this;
                executor.execute(owner.new DownloadRunnable(task));
                processQueue();

            }
        }
    }

    private class DownloadRunnable implements Runnable {
        private final DownloadTask task;

        DownloadRunnable(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            DownloadTask currentTask = task;
            final ResultCallback callback = currentTask.callback;
            String url = currentTask.url;
            final DownloadRequest request = createRequest(url, currentTask.filePath);
            // With an unknown content length the total is -1, so ProgressCallback marks every
            // update finished and no progress reaches the callback or listener.
            ProgressCallback progressCallback = new ProgressCallback(){
                @Override
                public void onProgress(float progress, boolean finished) {
                    // Progress reaches the callback, when given, and the listener. The finishing
                    // update is skipped because completion is reported separately with code 2.
                    if (!finished) {
                        DownloadRequest request = createRequest(task.url, task.filePath);
                        if (callback != null) {
                            callback.onResult(request, new DownloadResult(1, progress));
                        }
                        forwarder.onProgress(request, progress);
                    }
                }
            };
            // A task stopped before it starts frees its URL and ends without sending any result to
            // the callback or listener.
            if (stopped) {
                runningUrls.remove(url);
                return;
            }

            DownloadResult result;
            // HttpDownloader deletes the target only after getInputStream succeeds. A failed
            // connection or an HTTP error status therefore leaves an earlier copy in place, and
            // the next branch reports that copy as code 2.
            if (HttpDownloader.download(url, currentTask.filePath, progressCallback)) {
                result = new DownloadResult(2);
                IxtafenLog.i("下载文件成功:" + currentTask.url);
            } else if (new File(currentTask.filePath).exists()) {
                // 下载失败,文件仍然存在,则视为成功
                result = new DownloadResult(2);
                IxtafenLog.i("下载文件失败，复用缓存文件:" + currentTask.url);
            } else {
                result = new DownloadResult(-1, new DownloadError("下载失败:" + currentTask.url));
                IxtafenLog.i("下载文件失败:" + currentTask.url);
            }
            //run callback
            if (callback != null) {
                // Here the callback runs before the listener; notifyFailure and notifySuccess call
                // the listener first.
                callback.onResult(request, result);
            }
            forwarder.onComplete(request, result);
            // The URL is freed before processQueue runs, so its slot counts as free for the next
            // pick.
            runningUrls.remove(url);
            processQueue();
        }
    }

    /**
     * Only keeps pending tasks from starting; a transfer already inside HttpDownloader runs to the
     * end and still reports.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * The request carries a null filePath.
     */
    private void notifyFailure(String url, String message, ResultCallback callback) {
        DownloadRequest request = createRequest(url, null);
        DownloadResult result = new DownloadResult(-1, new FileDownloader.DownloadError(message));
        forwarder.onComplete(createRequest(url, null), result);
        if (callback != null) {
            callback.onResult(request, result);
        }
    }

    private void notifySuccess(String url, String filePath, ResultCallback callback) {
        DownloadRequest request = createRequest(url, filePath);
        DownloadResult result = new DownloadResult(2);
        forwarder.onComplete(request, result);
        if (callback != null) {
            callback.onResult(request, result);
        }
    }

    private static DownloadRequest createRequest(String url, String filePath) {
        DownloadRequest request = new DownloadRequest();
        request.url = url;
        request.filePath = filePath;
        return request;
    }

    /**
     * Only the first call sets homePath to the app files directory plus "ixtafenAd/" and creates
     * it; later calls are ignored, whatever Context they pass.
     */
    public static void init(@NonNull Context context) {
        if (homePath.isEmpty()) {
            homePath = context.getFilesDir().getPath() + File.separator + "ixtafenAd" + File.separator;
            FileUtils.createDirs(homePath);
            IxtafenLog.i(homePath);
        }
    }

    public static boolean exists(String url) {
        return getFile(url).exists();
    }

    /**
     * The name is getUrlMd5(url) + "." + getPrefix(url) under homePath. A URL ending in
     * /img/pic.png?v=2 gives "pic" and "png", so pic.png; URLs with the same last segment
     * therefore share one file.
     */
    public static File getFile(String url) {
        String md5 = getUrlMd5(url);
        String prefix = getPrefix(url);
        String filename = md5 + "." + prefix;
        String filepath = homePath + filename;
        return new File(filepath);
    }

    /**
     * No dot is inserted, so prefix must carry its own, e.g. "ab" with ".mp4" gives ab.mp4.
     */
    public static File getFileByHash(String hash, String prefix) {
        String filename = hash + prefix;
        String filepath = homePath + filename;
        return new File(filepath);
    }

    /**
     * The usual result is the last path segment, cut at the last dot or, when there is no dot, at
     * the first "?". A "\" is used as the start only when no "/" sits past index 0. When no branch
     * returns, or substring throws because the last dot lies before the last "/" (a dotted host
     * with a path that has no extension), the MD5 hex of the whole URL is returned.
     */
    public static @Nullable String getUrlMd5(String url) {
        try {
            int start = url.lastIndexOf("/");
            int end = url.indexOf("?");
            int startWin = url.indexOf("\\");
            int endWin = url.lastIndexOf(".");
            if (endWin > 0) {
                if (start > 0) {
                    return url.substring(start + 1, endWin);
                } else if (startWin > 0) {
                    return url.substring(startWin + 1, endWin);
                }
            } else if (end > 0) {
                if (start > 0) {
                    return url.substring(start + 1, end);
                } else if (startWin > 0) {
                    return url.substring(startWin + 1, end);
                }
            } else {
                if (start > 0) {
                    return url.substring(start + 1);
                } else if (startWin > 0) {
                    return url.substring(startWin + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Md5Utils.md5(url);
    }

    /**
     * Returns the text after the last dot, cut at any "?". It returns null when there is no dot,
     * the dot ends the string, or a "/" follows it; "/a/b.jpg?x" gives "jpg" and "/a.b/c" gives
     * null.
     */
    public static String getPrefix(@Nullable String url) {
        if (url != null && !url.isEmpty()) {
            int start = url.lastIndexOf(".");
            String ex = null;
            if (start != -1 && url.length() > start + 1) {
                ex = url.substring(start + 1);
                if (!ex.contains("/")) {
                    if (ex.contains("?")) {
                        ex = ex.substring(0, ex.indexOf("?"));
                    }
                } else {
                    ex = null;
                }
            }
            return ex;
        } else {
            return null;
        }
    }

    public static String getHomePath() {
        return homePath;
    }

    public static class ExpiringCacheFactory implements CacheFactory {

        /**
         * 460800000 ms is 128 hours.
         */
        private long expiryMillis = 460800000L;

        @Override
        public File getFile(String url) {
            return CacheFiles.defaultCacheFile(this, url);
        }

        @Override
        public boolean isExpired(String url, File file) {
            // File.lastModified returns 0 for a missing file, which always counts as expired.
            return System.currentTimeMillis() - file.lastModified() > expiryMillis;
        }
    }
}
