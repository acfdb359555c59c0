/*
 * Runs file downloads in the background and reports their progress and outcome to each item's
 * listener on the main thread. Ordinary downloads are queued by priority and run on a bounded
 * thread pool; "alone" downloads each get their own thread and are tracked in separate maps.
 * Workers write to a temporary file, resume it with a Range request when part of it exists, and
 * rename it once it reaches the server's length. Every worker result becomes a Message that
 * HandlerCallback turns into listener calls and then uses to start the next queued key or drop the
 * finished one. When nothing is queued or running, a timer tears the pool down after an idle delay
 * and tells the end listener once.
 */
package com.zaldelia.download.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaldelia.download.model.DownloadBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import task.DownloadCallback;
import task.FutureExecutor;
import task.KeyedRunnable;
import task.WrappedTask;

public class DownloadPool {

    /**
     * Suffix of the partial file. The rename steps strip exactly three characters from the path,
     * so they rely on this suffix being three characters long.
     */
    private static final String FILE_FLAG = ".dl";
    /**
     * Rebuilt by submitTask whenever it has been shut down, so a pool torn down by the idle timer
     * can still take new work.
     */
    private ThreadPoolExecutor mExecutor;
    // 默认最大线程池数目
    private static final int DEFAULT_MAX_POOL_NUM = 4;
    /**
     * Static, so a change through setMaxPoolCount applies to every pool. submitDownload and
     * submitTask read it on each call, while the executor only reads it when initExecutor builds
     * one.
     */
    private static int mMaxPoolCount = DEFAULT_MAX_POOL_NUM;
    // 每次读写文件大小
    private static int mRwByteSize = 512;
    // 核心线程池数目
    private static final int CORE_POOL_SIZE = 1;
    // 超时释放
    private static final long ALIVE_TIME_SECONDS = 5 * 60L;
    // 释放下载池时间
    private static final long ALIVE_SERVER_TIME = 90 * 1000;

    private final Context mContext;
    // 空闲时释放下载池的定时任务
    private TimerTask mTimerTask;
    /**
     * Set to null by destroy and not recreated here. After a teardown, checkTask skips scheduling
     * because of its null check.
     */
    private Timer mTimer;
    // 静默下载的任务
    private final Map<String, DownloadBean> mAloneDownloadMap = new Hashtable<>();
    // 静默正在执行的任务
    private final Map<String, Thread> mAloneDownloadingTask = Collections.<String, Thread>synchronizedMap(
            new Hashtable<String, Thread>());
    // 所有任务存放
    private final Map<String, DownloadBean> mDownloadMap = new Hashtable<>();
    // 等待执行顺序容器
    private final List<String> mDownloadQueue = new LinkedList<>();
    // 正在执行队列
    private final List<String> mDownloadingTask = Collections.<String>synchronizedList(
            new LinkedList<String>());
    /**
     * Bound to the main looper, so every listener call made from HandlerCallback runs on the main
     * thread, even though the messages are posted from pool or alone threads.
     */
    private final Handler mHandler;

    /**
     * Message "what" codes that workers post and HandlerCallback switches on. Errors and network
     * changes carry -1 as their progress.
     */
    private static final int HANDLER_PROGRESS = 0;
    private static final int HANDLER_COMPLETE = 1;
    private static final int HANDLER_NET_CHANGE = 2;
    private static final int HANDLER_FILE_EXISTS = 3;
    private static final int HANDLER_PAUSE = 4;
    private static final int HANDLER_THROWABLE = -1;

    private static final String KEY_NAME = "key_name";
    private static final String KEY_PROGRESS = "key_progress";
    private static final String KEY_THROWABLE = "key_throwable";
    /**
     * Told once through onDownloadEnd when the idle teardown runs, then cleared; told through
     * onHasDownDone after each key's result is handled.
     */
    private DownloadPoolListener mEndListener;

    /**
     * Keeps the application context rather than the caller's, so the pool does not hold a
     * shorter-lived context alive.
     */
    DownloadPool(Context context) {
        mContext = context.getApplicationContext();
        mTimer = new Timer();
        mHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());
        initExecutor();
    }

    // 检查单例下载任务，是否停止服务
    private void checkTask() {
        // When no queued or alone tasks remain, teardown is scheduled after ALIVE_SERVER_TIME. Any
        // earlier pending teardown is cancelled so only one is ever pending, and pushDownload and a
        // started alone download cancel it via stopTimerTask.
        if (mDownloadMap.size() == 0 && mAloneDownloadingTask.isEmpty()) {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            // Runs on the Timer's own thread, not the main thread. It shuts the executor down and
            // clears the queued map before notifying the end listener.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    destroy();
                    this.cancel();
                    onEndCall();
                }
            };
            if (mTimer != null)
                mTimer.schedule(mTimerTask, ALIVE_SERVER_TIME);
        }
    }

    /**
     * The Bundle always carries all three values, so the Throwable is stored even when it is null.
     * HandlerCallback reads only the values that its case needs.
     */
    private Message createMessage(int what, String key, int progress, Throwable e) {
        Message message = new Message();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, key);
        bundle.putInt(KEY_PROGRESS, progress);
        bundle.putSerializable(KEY_THROWABLE, e);
        message.setData(bundle);
        return message;
    }

    // 删除本地文件和数据
    private boolean deleteFile(final DownloadBean bean) {
        // Both the partial file and the finished file are deleted, whether or not they exist, and
        // the result of each delete is not checked.
        File tempFile = new File(bean.getSavePath() + FILE_FLAG);
        tempFile.delete();
        File file = new File(bean.getSavePath());
        file.delete();
        return true;
    }

    /**
     * 下载完成或超时，停止所有
     **/
    private void destroy() {
        // Called by the idle timer. It stops the executor, clears the queued map and cancels the
        // timer so the timer thread can end.
        stop();
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the worker thread, before the completion Message is posted, so onResult reaches the
     * listener off the main thread. The queued map is searched before the alone map.
     */
    private void doOnThreadMethod(String key) {
        DownloadBean bean = mDownloadMap.get(key);
        if (bean == null) {
            bean = mAloneDownloadMap.get(key);
        }
        if (bean != null && bean.getListener() != null) {
            bean.getListener().onResult(bean.getDownloadUrl(),
                    bean.getSavePath(), bean.getFlag());
        }
    }

    // 可下载则进行下载
    private void downloadNext(String key) {
        // Drops the key from all three queued structures first, so the running count falls before
        // submitDownload refills free slots, and only then checks whether the pool has gone idle.
        removeKey(key);
        submitDownload();
        checkTask();
    }

    // 获取存在执行的下载逻辑块
    private KeyedRunnable getFileExistsTask(final DownloadBean bean) {
        // Used when the target file already exists. It reports the result and posts FILE_EXISTS at
        // 100 without any network access, and the handler treats that like a completion.
        return new KeyedRunnable(bean.getKey()) {
            @Override
            public void run() {
                doOnThreadMethod(bean.getKey());
                sendMessage(HANDLER_FILE_EXISTS, bean.getKey(),
                        100, null);
            }
        };
    }

    private KeyedRunnable getTask(final DownloadBean bean) {
        return new KeyedRunnable(bean.getKey()) {
            @Override
            public void run() {
                // A WiFi-only bean is refused when the current network type is not WiFi. The
                // handler turns NET_CHANGE into onCancel and moves on to the next key.
                if (DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(bean.getNetType())
                        && !DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(DownloadBean.getNetworkType(mContext))) {
                    // 无网络或指定WiFi模式
                    sendMessage(HANDLER_NET_CHANGE, bean.getKey(), -1, null);
                } else {
                    // Because && binds tighter than ||, the download goes ahead when the parent
                    // exists and is a file or a directory that cannot be deleted (for example a
                    // non-empty folder), or else when mkdirs succeeds. An empty existing parent
                    // directory is deleted and then recreated by mkdirs.
                    File file = new File(bean.getSavePath());
                    // 获取文件父路径
                    File parentPath = new File(
                            new File(file.getPath()).getParent());
                    // 父路径已存在且无法删除（如非空文件夹）则直接使用，否则重新创建
                    if (parentPath.exists() && (!parentPath.isDirectory() || !parentPath.delete())
                            || parentPath.mkdirs()) {
                        // 确定路径
                        if (bean.isReload() && !deleteFile(bean)) {
                            // 删除老文件
                            sendMessage(HANDLER_THROWABLE, bean.getKey(),
                                    -1, new Throwable("delete old file fail!!"));
                        } else {
                            // The download always targets the partial file, and downloadFile
                            // renames it to the save path only once its length matches the
                            // server's.
                            File tempFile = new File(bean.getSavePath() + FILE_FLAG);
                            Message message = downloadFile(bean.getKey(), bean.isAlone(),
                                    bean.getNetType(), bean.getDownloadUrl(), tempFile);
                            mHandler.sendMessage(message);
                        }
                    } else {
                        sendMessage(HANDLER_THROWABLE, bean.getKey(),
                                -1, new Throwable("parentPath mkdirs fail!!"));
                    }
                }
            }
        };
    }

    /**
     * Wraps the task in a new unpooled thread, used only for alone downloads. The caller keeps the
     * Thread so that pausing can interrupt it.
     */
    private Thread getThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    private void initExecutor() {
        // One core thread, up to mMaxPoolCount threads, and a queue holding a single task. A
        // rejected keyed task has its key taken off the running list and stays queued for the next submit.
        // Rejections that are not a WrappedTask around a KeyedRunnable are dropped.
        mExecutor = new FutureExecutor(
                CORE_POOL_SIZE,
                mMaxPoolCount,
                ALIVE_TIME_SECONDS,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(CORE_POOL_SIZE),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        // The executor's queue holds one task beyond the running threads. With the
                        // default four threads, a fifth submit fills the queue and a sixth would
                        // be rejected. That key leaves the running list while staying in
                        // mDownloadQueue, so submitTask picks it up again later.
                        if (runnable instanceof WrappedTask) {
                            Runnable wrappedRunnable = ((WrappedTask) runnable).getRunnable();
                            if (wrappedRunnable instanceof KeyedRunnable) {
                                String key = ((KeyedRunnable) wrappedRunnable).getKey();
                                if (!TextUtils.isEmpty(key)) {
                                    mDownloadingTask.remove(key);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Synchronized because the timer thread calls it. Clearing the listener after the call means
     * onDownloadEnd fires at most once for each listener that is set.
     */
    synchronized private void onEndCall() {
        if (mEndListener != null) {
            mEndListener.onDownloadEnd();
            mEndListener = null;
        }
    }

    /**
     * An existing file with no cached entry counts as already downloaded and is reported at once.
     * An existing file whose key is cached starts a file-exists thread. A missing file stores the
     * bean and starts a download thread, unless a thread for the key is already recorded.
     */
    private void pushAloneDownload(DownloadBean bean) {
        // 静默下载
        if (bean.isReload() && new File(bean.getSavePath()).exists()) {
            new File(bean.getSavePath()).delete();
        }
        // This runs after the reload delete, so a reload bean only reaches this branch if that
        // delete failed.
        if (new File(bean.getSavePath()).exists()) {
            if (mAloneDownloadMap.containsKey(bean.getKey())) {
                // 缓存有，则返回
                if (!mAloneDownloadingTask.containsKey(bean.getKey())) {
                    Thread thread = getThread(getFileExistsTask(bean));
                    thread.start();
                    mAloneDownloadingTask.put(bean.getKey(),
                            thread);
                }
            } else {
                if (bean.getListener() != null) {
                    bean.getListener().onComplete(bean.getKey(), bean.getSavePath(), bean.getFlag());
                }
            }
        } else {
            // 更新数据
            mAloneDownloadMap.remove(bean.getKey());
            // Putting the key in the alone map before starting the thread lets worker lookups and
            // the handler find the bean.
            mAloneDownloadMap.put(bean.getKey(), bean);
            if (!mAloneDownloadingTask.containsKey(bean.getKey())) {
                Thread thread = getThread(getTask(bean));
                thread.start();
                mAloneDownloadingTask.put(bean.getKey(), thread);
            }
        }
    }

    private boolean pushDownload(DownloadBean bean) {
        // 删除本地文件
        if (bean.isReload()) {
            deleteFile(bean);
        }
        // An existing file counts as finished only for a key that is not already queued. A key
        // that is already queued has its bean replaced and stays in the flow.
        String key = bean.getKey();
        // 本地文件存在且不存在集合，则认为已下载
        if (new File(bean.getSavePath()).exists()
                && !mDownloadMap.containsKey(key)) {
            if (bean.getListener() != null) {
                bean.getListener().onComplete(key,
                        bean.getSavePath(), bean.getFlag());
            }
            return false;
        } else {
            // Cancels any pending idle teardown before the new bean is recorded.
            stopTimerTask();
            // 更新数据
            mDownloadMap.remove(key);
            mDownloadMap.put(key, bean);
            return true;
        }
    }

    /**
     * Called on the main thread when an alone result is handled. Removing the thread entry is what
     * lets checkTask count the pool as idle.
     */
    private void removeAloneKey(String key) {
        mAloneDownloadMap.remove(key);
        mAloneDownloadingTask.remove(key);
        checkTask();
    }

    // 移除可用key
    private void removeKey(String key) {
        // Taking the key off mDownloadingTask is also the pause signal: running workers check that
        // list after every chunk and stop once the key is gone.
        mDownloadMap.remove(key);
        mDownloadQueue.remove(key);
        mDownloadingTask.remove(key);
    }

    private void sendMessage(int what, String key, int progress, Throwable e) {
        mHandler.sendMessage(createMessage(what, key, progress, e));
    }

    /**
     * Sets the JVM-wide http.maxConnections property, which HttpURLConnection uses to cap the
     * keep-alive connections it keeps per host, to match the thread count.
     */
    protected static void setMaxPoolCount(int num) {
        System.setProperty("http.maxConnections", "" + num);
        mMaxPoolCount = num;
    }

    /**
     * Sets the size of the read buffer and of both buffered streams, and so how many bytes pass
     * between progress and pause checks. It takes effect on the next writeToFile call.
     */
    protected static void setRWByteSize(int byteSize) {
        mRwByteSize = byteSize;
    }

    // 顺序排序(等级及下载情况)
    private void sortQueue(DownloadBean bean) {
        // Removing the key first means re-adding a key moves it instead of duplicating it, and the
        // scans below do not count the key itself.
        mDownloadQueue.remove(bean.getKey());
        int index = 0;
        // The index stays 0 for a HIGH bean with moveFirst set. Example: with queue [A(HIGH),
        // B(LOW), C(LOW)], a HIGH bean D without moveFirst gets index 1, giving [A, D, B, C]. Keys
        // whose bean is missing from the map count as non-LOW.
        if (DownloadBean.LEVEL.HIGH.equals(bean.getLevel())) {
            // 置顶则放在最前，否则放在首个低级任务之前
            if (!bean.isMoveFirst()) {
                for (String key : mDownloadQueue) {
                    DownloadBean b = mDownloadMap.get(key);
                    if (b != null && DownloadBean.LEVEL.LOW.equals(b.getLevel())) {
                        break;
                    }
                    index++;
                }
            }
        } else {
            if (bean.isMoveFirst()) {
                // 放在首个低级任务之前
                for (String key : mDownloadQueue) {
                    DownloadBean b = mDownloadMap.get(key);
                    if (b != null && DownloadBean.LEVEL.LOW.equals(b.getLevel())) {
                        break;
                    }
                    index++;
                }
            } else {
                if (mDownloadQueue.size() > 0) {
                    // 放在列尾
                    index = mDownloadQueue.size();
                }
            }
        }

        // A key's position in the queue only decides the order in which submitTask meets it. Keys
        // stay in the queue while they run and leave it through removeKey.
        mDownloadQueue.add(index, bean.getKey());
    }

    private void stop() {
        // shutdownNow interrupts workers and discards tasks still in the executor's queue. Their
        // keys stay in mDownloadingTask, although mDownloadMap is emptied.
        if (!mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
        }
        mDownloadMap.clear();
    }

    /**
     * Synchronized with onEndCall. Besides pushDownload, it is called from addTask when an alone
     * download is running.
     */
    synchronized private void stopTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    // 提交下载任务
    private void submitDownload() {
        // Nothing is submitted while fewer keys are running than the thread limit allows but the
        // queue is empty.
        if (mDownloadQueue.size() == 0) {
            return;
        }
        if (mDownloadingTask.size() < mMaxPoolCount) {
            submitTask();
        }
    }

    private void submitTask() {
        // Walks the queue in priority order, skipping keys already running or without a bean,
        // until the running list reaches mMaxPoolCount.
        for (String key : mDownloadQueue) {
            if (mDownloadingTask.size() >= mMaxPoolCount) {
                break;
            }

            if (mDownloadingTask.contains(key)) {
                continue;
            }

            DownloadBean bean = mDownloadMap.get(key);
            if (bean == null) {
                continue;
            }

            // Covers a pool torn down by the idle timer and then given new work: a fresh executor
            // is built before anything is submitted.
            if (mExecutor.isShutdown()) {
                initExecutor();
            }
            // The key is marked as running before submit, so a rejection handled during submit can
            // remove it again.
            mDownloadingTask.add(bean.getKey());
            // The file is checked again at submit time, so a queued key whose file appeared
            // meanwhile is reported as existing instead of downloaded.
            if (new File(bean.getSavePath()).exists()) {
                mExecutor.submit(getFileExistsTask(bean));
            } else {
                mExecutor.submit(getTask(bean));
            }
        }
    }

    public void addTask(DownloadBean bean) {
        // A paused bean stops its download rather than starting one: its key is removed from
        // tracking, which the worker sees on its next chunk check, and the listener is told
        // through onStart.
        if (bean.isPause()) {
            // An alone key is paused by dropping it from both alone maps and interrupting its
            // thread. A bean flagged alone whose key is not in the alone map goes through the
            // queued path below.
            if (bean.isAlone() && mAloneDownloadMap.containsKey(bean.getKey())) {
                mAloneDownloadMap.remove(bean.getKey());
                Thread thread = mAloneDownloadingTask.remove(bean.getKey());
                if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
                    thread.interrupt();
                }
                if (bean.getListener() != null) {
                    bean.getListener().onStart(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
                }
                checkTask();
            } else {
                // downloadNext removes the key and fills the freed slot at once.
                downloadNext(bean.getKey());
                if (bean.getListener() != null) {
                    bean.getListener().onStart(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
                }
            }
        } else {
            // A non-paused alone bean is first removed from the queued structures through
            // downloadNext, so one key is never tracked by both modes at the same time.
            if (bean.isAlone()) {
                if (bean.isReload()) {
                    // 删除本地文件
                    deleteFile(bean);
                }
                downloadNext(bean.getKey());
                pushAloneDownload(bean);
                // Only a started alone thread cancels the idle teardown. The pushAloneDownload
                // branch that reports an existing file at once leaves the timer as it was.
                if (!mAloneDownloadingTask.isEmpty()) {
                    stopTimerTask();
                }
            } else if (pushDownload(bean)) {
                // Only reached when pushDownload recorded the bean. A file reported as already
                // done is never queued.
                sortQueue(bean);
                submitDownload();
            }
        }
    }

    /**
     * Keys found in neither map are skipped. Each key found is flagged paused and handled by
     * addTask's pause branch.
     */
    public void pause(List<String> keys) {
        for (String key : keys) {
            // The queued map is searched first, so a key present in both maps is paused as a
            // queued download.
            DownloadBean bean = mDownloadMap.get(key);
            if (bean == null) {
                bean = mAloneDownloadMap.get(key);
            }
            if (bean != null) {
                bean.setPause(true);
                addTask(bean);
            }
        }
    }

    public void setDownloadPoolListener(DownloadPoolListener l) {
        mEndListener = l;
    }

    /**
     * 处理下载线程
     *
     * @param file : 临时文件
     * @return 下载结果消息
     */
    private Message downloadFile(String key, boolean isAlone, DownloadBean.NET_TYPE type, String downloadUrl, File file) {
        // Returns the Message for the result instead of posting it. The getTask runnable posts it,
        // except for progress updates, which writeToFile posts directly.
        URL url = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            url = new URL(downloadUrl);
            // HTTPS and plain HTTP (the local content stand-in) both give an HttpURLConnection.
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(8000);
            connection.setRequestMethod("GET");
            int responseCode = -1;
            // A failure while reading the code leaves it at -1, so it is reported through the
            // non-200 error below rather than the outer catch.
            try {
                responseCode = connection.getResponseCode();
            } catch (Exception ignored) {
            }
            // The first request is a plain GET, so its Content-Length is the full file size, which
            // is then used to judge any existing partial file.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                long sourceLen = connection.getContentLength();
                // A missing length (-1) or an empty body is treated as an error, since progress
                // and the resume checks divide by or compare against this length.
                if (sourceLen > 0) {
                    long fileLen = 0;
                    // 存在临时文件
                    if (file.exists()) {
                        long tempLen = file.length();
                        // A partial file that is empty or longer than the source cannot be
                        // resumed, so it is recreated and the open full-length stream is used from
                        // its start.
                        if (tempLen == 0 || tempLen > sourceLen) {
                            if (file.delete() && file.createNewFile()) {
                                inputStream = connection.getInputStream();
                            } else {
                                return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("createNewFile or delete fail!!"));
                            }
                        } else if (tempLen == sourceLen) {
                            // 下载完成
                            String filePath = file.getAbsolutePath();
                            // Removes the three-character suffix, turning the partial path back
                            // into the save path.
                            filePath = filePath.substring(0, filePath.length() - 3);
                            if (file.renameTo(new File(filePath))) {
                                doOnThreadMethod(key);
                                return createMessage(HANDLER_COMPLETE, key, 100, null);
                            } else {
                                return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("renameTo fail!!"));
                            }
                        } else {
                            // 断点续传
                            connection.disconnect();
                            // Resuming needs a new request carrying the Range header, so the first
                            // connection is dropped. Example: source 1000 bytes and partial 400
                            // bytes request "bytes=400-1000", and writing resumes with fileLen at
                            // 400.
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setConnectTimeout(8000);
                            connection.setRequestMethod("GET");
                            connection.setRequestProperty("Range", "bytes=" + tempLen + "-"
                                    + sourceLen);// 设置获取实体数据的范围
                            inputStream = connection.getInputStream();
                            // Anything other than 206 means the server did not honour the range,
                            // and appending a full body to the partial file would corrupt it.
                            if (connection.getResponseCode()
                                    != HttpURLConnection.HTTP_PARTIAL) {
                                // 失败返回
                                return createMessage(HANDLER_THROWABLE, key, -1,
                                        new Throwable("206 -> code:" + connection.getResponseCode() +
                                                ",Response fail!!" + connection.getResponseMessage()));
                            }
                            // Starting the count at the existing length makes progress cover the
                            // whole file: 400 bytes on disk plus a 512-byte read out of 1000
                            // reports 91.
                            fileLen = tempLen;
                        }
                    } else {
                        if (file.createNewFile()) {
                            inputStream = connection.getInputStream();
                        } else {
                            return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("createNewFile fail!!"));
                        }
                    }
                    // A pause that happened while connecting is caught here, before any byte is
                    // written. The list or map itself is the lock, matching the check in
                    // writeToFile.
                    if (isAlone) {
                        synchronized (mAloneDownloadingTask) {
                            if (!mAloneDownloadingTask.containsKey(key)) {
                                return createMessage(HANDLER_PAUSE, key, -1, new Throwable("download pause!!"));
                            }
                        }
                    } else {
                        synchronized (mDownloadingTask) {
                            if (!mDownloadingTask.contains(key)) {
                                return createMessage(HANDLER_PAUSE, key, -1, new Throwable("download pause!!"));
                            }
                        }
                    }
                    // fileLen is 0 for a new or recreated file and the partial length when
                    // resuming.
                    return writeToFile(key, isAlone, type, inputStream, fileLen, sourceLen, file);
                } else {
                    // 失败返回
                    return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("Response false data err!"));
                }
            } else {
                // 失败返回
                return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("200 -> code:" + responseCode +
                        ",Response fail!!" + connection.getResponseMessage()));
            }
        } catch (Exception e) {
            return createMessage(HANDLER_THROWABLE, key, -1, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Appends to the partial file until the stream ends. After each read it checks for overflow,
     * posts progress, re-checks WiFi and checks for a pause. A completed file is renamed to the
     * save path.
     */
    private Message writeToFile(String key, boolean isAlone, DownloadBean.NET_TYPE type, InputStream inputStream, long fileLen, long sourceLen, File file) {
        BufferedInputStream inBis = null;
        BufferedOutputStream fileOutputStream = null;
        int len;
        // Both the buffer and the buffered streams use the size read at call time, so a later
        // setRWByteSize does not affect a transfer already running.
        byte[] buffer = new byte[mRwByteSize];
        int progress = 0;
        try {
            inBis = new BufferedInputStream(inputStream, mRwByteSize);
            // Append mode keeps the bytes already on disk, which is what makes a Range resume
            // continue the file instead of overwriting it.
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(file, true), mRwByteSize);
            while ((len = inBis.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                fileLen += len;
                // Progress is computed from the running total. Example: with a 2000-byte source, a
                // first 512-byte read gives 512*100/2000 = 25.
                int newProgress = (int) (fileLen * 100 / sourceLen);
                // More bytes than the announced length means the file cannot be trusted. It is
                // deleted so the next attempt starts again instead of resuming.
                if (fileLen > sourceLen) {
                    // 异常
                    if (file.delete()) {
                        return createMessage(HANDLER_THROWABLE, key, -1,
                                new Throwable("download file err and delete success!!"));
                    } else {
                        return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("download file err and delete fail!!"));
                    }
                } else if (newProgress != progress) {
                    progress = newProgress;
                    sendMessage(HANDLER_PROGRESS, key,
                            Math.min(progress, 100), null);
                }
                // The WiFi rule is checked again after every chunk. A WiFi-only download that
                // loses WiFi flushes what it has and stops with NET_CHANGE, leaving the partial
                // file in place for a later resume.
                if (!DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(type) || DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(DownloadBean.getNetworkType(mContext))) {
                    if (isAlone) {
                        //静默
                        synchronized (mAloneDownloadingTask) {
                            // 暂停接口
                            if (!mAloneDownloadingTask.containsKey(key)) {
                                fileOutputStream.flush();
                                return createMessage(HANDLER_PAUSE, key,
                                        Math.min(progress, 100), new Throwable("download pause!!"));
                            }
                        }
                    } else {
                        //非静默
                        synchronized (mDownloadingTask) {
                            // 暂停接口
                            if (!mDownloadingTask.contains(key)) {
                                fileOutputStream.flush();
                                return createMessage(HANDLER_PAUSE, key,
                                        Math.min(progress, 100), new Throwable("download pause!!"));
                            }
                        }
                    }
                } else {
                    fileOutputStream.flush();
                    return createMessage(HANDLER_NET_CHANGE, key, -1, null);
                }
            }
            // The loop ended at end of stream, so the partial file is taken as complete. It is
            // flushed before the rename so that every byte is on disk.
            fileOutputStream.flush();
            String filePath = file.getAbsolutePath();
            // Removes the three-character suffix to get the save path. The finished file only
            // appears under its real name once the rename succeeds.
            filePath = filePath.substring(0, filePath.length() - 3);
            if (file.renameTo(new File(filePath))) {
                doOnThreadMethod(key);
                return createMessage(HANDLER_COMPLETE, key, 100, null);
            } else {
                return createMessage(HANDLER_THROWABLE, key, -1, new Throwable("renameTo fail!!"));
            }
        } catch (Exception e) {
            return createMessage(HANDLER_THROWABLE, key,
                    -1, e);
        } finally {
            // Runs on every exit path, including the early pause and error returns. Close failures
            // are only printed and do not change the returned Message.
            try {
                if ( inBis != null) {
                    inBis.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if ( fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the pool's owner. Both methods are called from the main thread, except
     * onDownloadEnd, which the idle timer calls on its own thread.
     */
    public interface DownloadPoolListener {
        /**
         * Called after the idle teardown has already shut the executor down and cleared the queued
         * map.
         */
        void onDownloadEnd();

        /**
         * Called after a key's pause, completion, network stop or error has been handled, once the
         * next queued key has been started.
         */
        void onHasDownDone(String key);
    }

    /**
     * Runs on the main looper and turns each worker Message into a listener call. For queued keys
     * it then frees the slot and starts the next one; for alone keys it drops the key.
     */
    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages always carry a key from createMessage. Without one there is no bean to
            // report to.
            String key = bundle.getString(KEY_NAME);
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            // A key that has already left both maps, for example one whose pause already removed
            // it, has its message ignored.
            DownloadBean bean = mDownloadMap.get(key);
            if (bean == null) {
                bean = mAloneDownloadMap.get(key);
                if (bean == null) {
                    return false;
                }
            }
            DownloadCallback listener = bean.getListener();
            switch (msg.what) {
                case HANDLER_PROGRESS:
                    int progress = bundle.getInt(KEY_PROGRESS);
                    if (listener != null) {
                        listener.onProgress(key, progress, bean.getFlag());
                    }
                    break;
                // Pausing is reported through onStart. A queued key stays tracked here, and
                // submitDownload only runs again because its slot was freed when the key was
                // removed from mDownloadingTask.
                case HANDLER_PAUSE:
                    if (listener != null) {
                        listener.onStart(bean.getDownloadUrl(),
                                bean.getSavePath(), bean.getFlag());
                    }
                    // Alone downloads never hold an executor slot, so only queued ones trigger
                    // another submit.
                    if (!bean.isAlone()) {
                        submitDownload();
                    } else {
                        removeAloneKey(bean.getKey());
                    }
                    if (mEndListener != null) {
                        mEndListener.onHasDownDone(key);
                    }
                    break;
                // An existing file and a finished transfer are handled the same way: the listener
                // gets onComplete and the key is released.
                case HANDLER_COMPLETE:
                case HANDLER_FILE_EXISTS:
                    if (listener != null) {
                        listener.onComplete(bean.getDownloadUrl(),
                                bean.getSavePath(), bean.getFlag());
                    }
                    if (!bean.isAlone()) {
                        downloadNext(key);
                    } else {
                        removeAloneKey(bean.getKey());
                    }
                    if (mEndListener != null) {
                        mEndListener.onHasDownDone(key);
                    }
                    break;

                // A network stop releases the key like an error does. The partial file is kept, so
                // adding the bean again resumes it through a Range request.
                case HANDLER_NET_CHANGE:
                    if (listener != null) {
                        listener.onCancel(bean.getDownloadUrl(),
                                bean.getSavePath(), bean.getFlag());
                    }

                    if (!bean.isAlone()) {
                        downloadNext(key);
                    } else {
                        removeAloneKey(bean.getKey());
                    }
                    if (mEndListener != null) {
                        mEndListener.onHasDownDone(key);
                    }
                    break;
                // The Throwable travelled in the Bundle as a Serializable and is cast back here.
                // It may be a worker exception or one built with a message.
                case HANDLER_THROWABLE:
                    Throwable throwable = (Throwable) bundle.get(KEY_THROWABLE);
                    if (listener != null) {
                        listener.onError(bean.getDownloadUrl(),
                                bean.getSavePath(), throwable, bean.getFlag());
                    }

                    if (!bean.isAlone()) {
                        downloadNext(key);
                    } else {
                        removeAloneKey(bean.getKey());
                    }
                    if (mEndListener != null) {
                        mEndListener.onHasDownDone(key);
                    }
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // because a plain Handler is used.
            return false;
        }
    }
}
