/*
 * Keeps one process-wide download front end that passes DownloadBean tasks to a lazily built
 * DownloadPool. It also records, for each context hash, the keys of the tasks started from that
 * context. getInstance stores the caller's context hash in a static field, and addDownload files
 * keys under that hash. pause(context) hands that context's keys to the pool. Pool callbacks prune
 * finished keys and, when the pool ends, reset everything.
 */
package com.zaldelia.download.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zaldelia.download.model.DownloadBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 下载
 * Basic utilities when downloading Files
 */
public class DownloadHandler {

    /**
     * Maps a context hash to the keys of tasks added while that context was current; it is static,
     * so it is shared by the single instance and wrapped for synchronized access.
     */
    private static final Map<Integer, List<String>> map = Collections
            .synchronizedMap(new Hashtable<Integer, List<String>>());

    /**
     * Hash of the context last passed to getInstance; addDownload files keys under this value, so
     * getInstance should be called with the current context before adding.
     */
    private static int contextHashCode = Integer.MIN_VALUE;
    @SuppressLint("StaticFieldLeak")
    private static DownloadHandler instance;
    private Context mContext;
    private DownloadPool mDownloadPool;

    private DownloadHandler(Context context) {
        this.mContext = context;
    }

    /**
     * to obtain Handler instance object.
     */
    protected static DownloadHandler getInstance(Context context) {
        contextHashCode = context.hashCode();
        if (instance == null) {
            synchronized (DownloadHandler.class) {
                if (instance == null) {
                    // Holds the application context rather than the caller's, so the static
                    // instance does not keep an activity alive.
                    instance = new DownloadHandler(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 初始化DownloadPool
     */
    private synchronized void initDownload() {
        if (mDownloadPool == null) {
            synchronized (DownloadHandler.class) {
                if (mDownloadPool == null) {
                    mDownloadPool = new DownloadPool(mContext);
                    mDownloadPool.setDownloadPoolListener(new DownloadPool.DownloadPoolListener() {
                        @Override
                        public void onDownloadEnd() {
                            // Once the pool reports that it has ended, all bookkeeping is dropped
                            // and the pool is released; the next addDownload then builds a new one
                            // through initDownload.
                            map.clear();
                            mDownloadPool = null;
                        }

                        @Override
                        public void onHasDownDone(String doneKey) {
                            // Removes doneKey from every context's list, then deletes the lists it
                            // emptied; e.g. {7:[a,b], 9:[a]} with doneKey a becomes {7:[b]}.
                            // Emptied keys are collected first and removed after the loop so the
                            // key-set iterator is not disturbed.
                            List<Integer> listTemp = new ArrayList<>();
                            for (Iterator<Integer> itr = map.keySet().iterator(); itr.hasNext(); ) {
                                int key = itr.next();
                                List<String> temp = map.get(key);
                                if (temp.size() > 0) {
                                    for (Iterator<String> itrTemp = temp.iterator(); itrTemp.hasNext(); ) {
                                        String queuedKey = itrTemp.next();
                                        if (!TextUtils.isEmpty(queuedKey) && queuedKey.equals(doneKey)) {
                                            itrTemp.remove();
                                        }
                                    }
                                    if (temp.size() == 0) {
                                        listTemp.add(key);
                                    }
                                }
                            }
                            if (listTemp.size() > 0) {
                                for (int i : listTemp) {
                                    map.remove(i);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 最大并发数
     */
    protected static void setMaxPoolCount(int max) {
        DownloadPool.setMaxPoolCount(max);
    }

    /**
     * 读写缓冲大小
     */
    protected static void setRWByteSize(int size) {
        DownloadPool.setRWByteSize(size);
    }

    public void addDownload(DownloadBean mDownloadInfo) {
        // Creates the pool on first use, or again after a previous pool has ended.
        initDownload();
        // Paused beans still go to the pool but are not recorded, so pause(context) will not
        // include them.
        if (!mDownloadInfo.isPause()) {
            if (!map.containsKey(contextHashCode)) {
                map.put(contextHashCode, new LinkedList<>());
            }
            map.get(contextHashCode).add(mDownloadInfo.getKey());
        }
        mDownloadPool.addTask(mDownloadInfo);
    }

    public void pause(Context context) {
        // Removing the list means a repeated pause for the same context does nothing until new
        // tasks are filed under its hash.
        List<String> list = map.remove(context.hashCode());
        if (list != null) {
            mDownloadPool.pause(list);
        }
    }
}
