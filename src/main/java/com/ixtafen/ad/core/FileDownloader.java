/*
 * Downloads http(s) urls into per-url files under a shared directory and reports each outcome to a
 * per-request DownloadCallback and to an optional per-instance DownloadListener. download()
 * resolves the target file with getFile and lets a CacheChecker delete it if expired. If the file
 * still exists it reports success at once; otherwise the request goes onto a static LIFO stack
 * that scheduleNext drains onto a static cached thread pool. The stack, executor, active-url list
 * and homePath are static, so all instances share one queue and one count of running urls.
 * maxThreads, stopped and the listener belong to each instance.
 */
package com.ixtafen.ad.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ixtafen.lib.log.IxtafenLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {
    /**
     * Upper bound on activeUrls.size(), checked by scheduleNext; because activeUrls is static,
     * urls started by every instance count against it, and the cached pool itself sets no limit.
     */
    private int maxThreads = 3;
    /**
     * Queued requests not yet started; popped from the top, so the most recent request starts
     * first. It is also the lock for queue changes across instances.
     */
    private static final Stack<DownloadTask> pendingTasks = new Stack<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory());
    /**
     * Directory prefix, ending in a separator, joined to every cache file name; set by init.
     */
    private static String homePath = "";
    /**
     * Urls with a submitted worker that has not finished; scheduleNext uses it both as the running
     * count and to keep two workers off one url.
     */
    private static final List<String> activeUrls = Collections.synchronizedList(new ArrayList<String>());
    private CacheChecker cacheChecker;
    private static class NamedThreadFactory implements ThreadFactory {
        AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // Gives names like "IxtafenAd-01"; the counter is shared by every thread of the static
            // executor.
            t.setName(String.format(Locale.getDefault(), "IxtafenAd-%02d", threadCounter.getAndIncrement()));
            return t;
        }
    }
    @Nullable
    private final DownloadListener listener;
    /**
     * Forwards to listener when it is set, so call sites notify without a null check.
     */
    private final DownloadListener dispatcher = new ListenerForwarder();
    private class ListenerForwarder implements DownloadListener {

        @Override
        public void onProgress(@NonNull DownloadInfo info, float value) {
            if (listener != null) {
                listener.onProgress(info, value);
            }
        }

        @Override
        public void onComplete(@NonNull DownloadInfo info, @NonNull DownloadResult result) {
            if (listener != null) {
                listener.onComplete(info, result);
            }
        }
    }
    /**
     * Set by stop and cleared by every download call; while set, scheduleNext starts nothing and a
     * worker that has not reached its transfer exits without reporting.
     */
    private boolean stopped = false;

    public FileDownloader() {
        this(null);
    }

    public FileDownloader(@Nullable DownloadListener listener) {
        this.listener = listener;
    }


    public void download(String url) {
        download(url, null);
    }

    /**
     * Cache hits and rejected urls are reported synchronously on the caller's thread; only missing
     * files reach a worker. The "http" prefix check also admits https.
     */
    public void download(String url, @Nullable DownloadCallback callback) {
        stopped = false;
        boolean valid = url != null && !url.isEmpty() && url.startsWith("http");
        if (valid) {
            // May delete an expired file first, so the exists check below then sends the url to be
            // downloaded again.
            File file = getCachedFile(url);
            if (!file.exists()) {
                startDownloadThread(url, file.getAbsolutePath(), callback);
            } else {
                notifyCompleted(url, file.getAbsolutePath(), callback);
            }
        } else {
            notifyInvalid(url, "非法url:" + url, callback);
        }

    }

    public void setCacheFactory(CacheChecker cacheChecker) {
        this.cacheChecker = cacheChecker;
    }

    public void setThreadMaxSize(int threadMaxSize) {
        this.maxThreads = threadMaxSize;
    }

    /**
     * After merging, the new task is on top of the stack and is the next one popped. Only queued
     * tasks are merged: if the url is already running, this task waits, and once popped after that
     * worker ends it finds the file and reports success without a transfer.
     */
    public synchronized void startDownloadThread(String url, String path, @Nullable DownloadCallback callback) {
        synchronized (pendingTasks) {
            // A newer request for the same url replaces any queued one and takes over its callback
            for (int i = pendingTasks.size() - 1; i >=0; i--) {
                DownloadTask task = pendingTasks.get(i);
                if (task.url.equals(url)) {
                    pendingTasks.remove(task);
                    // Older callback first: queued A then B for one url gives A+B, and a third
                    // request C gives (A+B)+C, so results reach A, B, C in request order.
                    callback = combine(task.callback, callback);
                }
            }
            DownloadTask task = new DownloadTask(url, path, callback);
            pendingTasks.push(task);
            scheduleNext();
        }
    }

    @Nullable
    private static DownloadCallback combine(@Nullable final DownloadCallback first, @Nullable final DownloadCallback second) {
        if (first == null || first == second) return second;
        if (second == null) return first;
        return new DownloadCallback() {
            @Override
            public void onResult(@NonNull DownloadInfo info, @NonNull DownloadResult result) {
                first.onResult(info, result);
                second.onResult(info, result);
            }
        };
    }

    /**
     * Runs one task on the executor; each of run's three return paths removes the url from
     * activeUrls so the slot can be reused.
     */
    private class DownloadWorker implements Runnable {
        private final DownloadTask task;
        DownloadWorker(DownloadTask task) {
            this.task = task;
        }
        @Override
        public void run() {
            final DownloadCallback myCallback = task.callback;
            String myUrl = task.url;
            DownloadInfo info = createInfo(myUrl, task.path);

            // A file can appear between queueing and running, e.g. when an earlier task for the
            // same url finished; it is then reported as SUCCESS without a transfer.
            if (new File(info.path).exists()) {
                activeUrls.remove(myUrl);
                DownloadResult existing = new DownloadResult(DownloadResult.SUCCESS);
                if (myCallback != null) {
                    myCallback.onResult(info, existing);
                }
                dispatcher.onComplete(info, existing);
                // Needed here too because this path frees a slot without reaching the end of run.
                scheduleNext();
                return;
            }

            ProgressCallback progressCallback = new ProgressCallback() {
                @Override
                public void onProgress(float progress, boolean isComplete) {
                    // Only intermediate progress is forwarded, as a PROGRESS result; the final
                    // result is sent after the download returns. The listener's onProgress sits
                    // inside the same check, so it gets no progress for tasks without a callback.
                    if (myCallback != null && !isComplete) {
                        DownloadInfo innerInfo = createInfo(task.url, task.path);
                        myCallback.onResult(innerInfo, new DownloadResult(DownloadResult.PROGRESS, progress));
                        dispatcher.onProgress(innerInfo, progress);
                    }
                }
            };

            DownloadResult result = null;
            // Checked after the existence test, so a stopped downloader still reports files
            // already present, while a stopped task gets no callback or listener call.
            if (stopped) {
                activeUrls.remove(myUrl);
                return;
            }
            // The returned boolean alone decides between SUCCESS and FAIL.
            boolean isOk = HttpDownloader.download(myUrl, task.path, progressCallback);
            if (isOk) {
                result = new DownloadResult(DownloadResult.SUCCESS);
                IxtafenLog.i("下载文件成功:" + task.url);
            } else {
                result = new DownloadResult(DownloadResult.FAIL, new DownloadError("下载失败:" + task.url));
                IxtafenLog.i("下载文件失败:" + task.url);
            }

            if (myCallback != null) {
                myCallback.onResult(info, result);
            }
            dispatcher.onComplete(info, result);

            // Freed before scheduleNext so the running count drops and a queued task for the same
            // url can start.
            activeUrls.remove(myUrl);
            scheduleNext();
        }
    }

    /**
     * Does not interrupt running transfers; it blocks new starts, and queued tasks stay on the
     * stack until a later download call queues a task and schedules again.
     */
    public void stop () {
        stopped = true;
    }

    /**
     * Decides freshness of an existing cached file; returning true makes getCachedFile delete it.
     */
    public interface CacheChecker {
        boolean isExpired(String url, File file);
    }

    /**
     * Notifies the listener before the callback, the reverse of the worker's order.
     */
    private void notifyCompleted(String url, String path, @Nullable DownloadCallback callback) {
        DownloadInfo info = createInfo(url, path);
        DownloadResult result = new DownloadResult(DownloadResult.SUCCESS);
        dispatcher.onComplete(info, result);

        if (callback != null) {
            callback.onResult(info, result);
        }
    }

    private void notifyInvalid(String url, String msg, @Nullable DownloadCallback callback) {
        // Path is null because no file is resolved for a rejected url.
        DownloadInfo info = createInfo(url, null);
        DownloadResult result = new DownloadResult(DownloadResult.FAIL, new DownloadError(msg));
        dispatcher.onComplete(createInfo(url, null), result);

        if (callback != null) {
            callback.onResult(info, result);
        }
    }

    // Starts queued tasks until the thread limit is reached
    private synchronized void scheduleNext () {
        // Recurses until the queue is empty or maxThreads urls are active. A popped task whose url
        // is already active is put back at the bottom of the queue, and no further task starts in this call.
        if (stopped) {
            return;
        }
        synchronized (pendingTasks) {
            if (pendingTasks.isEmpty() || activeUrls.size() >= maxThreads) {
                return;
            }
            DownloadTask task = pendingTasks.pop();
            String url = task.url;
            if (!activeUrls.contains(url)) {
                activeUrls.add(url);
                executor.execute(new DownloadWorker(task));
                // Each level adds one active url, so the recursion is at most maxThreads minus the
                // current active count deep.
                scheduleNext();
            } else {
                // The put-back task is retried when a worker finishes and calls scheduleNext;
                // while its url stays active it is popped and put back again.
                pendingTasks.add(0, task);
            }
        }
    }

    private DownloadInfo createInfo(String url, String path) {
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.path = path;

        return info;
    }

    public static class DownloadInfo {
        public String url;
        public String path;
    }

    /**
     * Per-request receiver: gets PROGRESS results during a transfer and one final SUCCESS or FAIL,
     * from a pool thread, or from the caller's thread for cache hits and rejected urls.
     */
    public static abstract class DownloadCallback {
        @WorkerThread
        public abstract void onResult(@NonNull DownloadInfo info, @NonNull DownloadResult result);
    }

    /**
     * Per-instance observer: sees the final result of every request made through this downloader,
     * plus progress of tasks that carry a callback.
     */
    public interface DownloadListener {
        @WorkerThread
        void onProgress(@NonNull DownloadInfo info, float value);

        @WorkerThread
        void onComplete(@NonNull DownloadInfo info, @NonNull DownloadResult result);
    }

    /**
     * error is set only by the FAIL constructor and progress only by the PROGRESS one; SUCCESS
     * leaves both at their defaults.
     */
    public static class DownloadResult {
        public static final int SUCCESS = 2;
        public static final int FAIL = -1;
        public static final int PROGRESS = 1;
        public int status;
        @Nullable
        public DownloadError error;
        public float progress;
        public DownloadResult(int status) {
            this.status = status;
        }

        public DownloadResult(int status, float progress) {
            this.status = status;
            this.progress = progress;
        }

        public DownloadResult(int status, @Nullable DownloadError error) {
            this.status = status;
            this.error = error;
        }

    }

    public static class DownloadError {
        @Nullable
        public String message;

        public DownloadError(@Nullable String message) {
            this.message = message;
        }
    }

    /**
     * The callback may be a chain built by combine when several requests for one url were queued.
     */
    public static class DownloadTask {
        public String url;
        public String path;
        @Nullable
        public DownloadCallback callback;

        public DownloadTask(String url, String path, @Nullable DownloadCallback callback) {
            this.url = url;
            this.path = path;
            this.callback = callback;
        }
    }

    public static File getFile(String url) {
        String md5 = getFileName(url);
        String prefix = getPrefix(url);
        String path = homePath + md5 + "." + prefix;
        return new File(path);
    }

    /**
     * Unlike getFile, no dot is inserted, so prefix is joined as given; a prefix of ".png" gives
     * md5 + ".png".
     */
    public static File getFileByHash(String md5, String prefix) {
        String path = homePath + md5 + prefix;
        return new File(path);
    }

    public static boolean exists(String url) {
        File file = getFile(url);
        return file.exists();
    }

    public static String getHomePath() {
        return homePath;
    }

    public static String getPrefix(@Nullable String url) {
        if (url != null && !url.isEmpty()) {
            int suffixIndex = url.lastIndexOf(".");
            if (suffixIndex != -1 && url.length() > suffixIndex + 1) {
                String name = url.substring(suffixIndex + 1);

                if (!name.contains("/")) {
                    suffixIndex = name.indexOf("?");
                    if(suffixIndex != -1) {
                        name = name.substring(0, suffixIndex);
                    }

                    return name;
                }
            }
        }

        return null;
    }

    /**
     * Deletes an expired file so callers see it as missing; the returned File names the same path
     * either way.
     */
    private File getCachedFile(String url) {
        File file = getFile(url);
        if (cacheChecker != null && file.exists() && cacheChecker.isExpired(url, file)) {
            file.delete();
            IxtafenLog.i("删除超时缓存文件:" + file.getName());
        }
        return file;
    }

    /**
     * Only the call that finds homePath unset builds the path and creates the directory; later
     * calls keep the first context's path.
     */
    public static void init(@NonNull Context context) {
        if (homePath.isEmpty()) {
            homePath = context.getFilesDir().getPath() + File.separator + "ixtafenAd" + File.separator;
            StorageUtil.ensureDirectory(homePath);
            IxtafenLog.i(homePath);
        }
    }


    // Takes the last path segment without extension or query; falls back to a hash of the url
    @Nullable
    private static String getFileName(String url) {
        try {
            int startIndex;
            int lastStartIndex = url.lastIndexOf("/");
            int endIndex = url.indexOf("?");
            startIndex = url.indexOf("\\");
            int point = url.lastIndexOf(".");
            if (point > 0) {
                if (lastStartIndex > 0) {
                    return url.substring(lastStartIndex + 1, point);
                } else if (startIndex > 0) {
                    return url.substring(startIndex + 1, point);
                }
            } else if (endIndex > 0) {
                if (lastStartIndex > 0) {
                    return url.substring(lastStartIndex + 1, endIndex);
                } else if (startIndex > 0) {
                    return url.substring(startIndex + 1, endIndex);
                }
            } else {
                if (lastStartIndex > 0) {
                    return url.substring(lastStartIndex + 1);
                } else if (startIndex > 0) {
                    return url.substring(startIndex + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HashUtil.hash(url);
    }
}
