/*
 * Fluent builder that fills a DownloadBean and hands it to the shared DownloadHandler. with()
 * creates a builder and reassigns the static handler from the given context. The chained setters
 * only record options on the bean, and push() or pause() submits it. The static onPause,
 * setMaxPoolCount and setRWByteSize act on the handler globally, not on one builder.
 */
package com.zaldelia.download.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zaldelia.download.model.DownloadBean;

import task.DownloadCallback;

public class Downloader {
    @SuppressLint("StaticFieldLeak")
    private static DownloadHandler mDownloadHandler;
    private DownloadBean downloadBean;

    private Downloader(Context context) {
        mDownloadHandler = DownloadHandler.getInstance(context);
        downloadBean = new DownloadBean();
    }

    /**
     * Does nothing until with() has run at least once, because only the constructor sets the
     * handler field.
     */
    public static void onPause(Context context) {
        if (mDownloadHandler != null) mDownloadHandler.pause(context);
    }

    public static void setMaxPoolCount(int count) {
        DownloadHandler.setMaxPoolCount(count);
    }

    public static void setRWByteSize(int size) {
        DownloadHandler.setRWByteSize(size);
    }

    public static Downloader with(Context context) {
        return new Downloader(context);
    }

    public Downloader addSubscriber(DownloadCallback listener) {
        downloadBean.setListener(listener);
        return this;
    }

    /**
     * Has the same effect as first(): the argument goes straight into moveFirst.
     */
    public Downloader end(boolean moveFirst) {
        downloadBean.setMoveFirst(moveFirst);
        return this;
    }

    public Downloader first(boolean moveFirst) {
        downloadBean.setMoveFirst(moveFirst);
        return this;
    }

    public Downloader flag(Object flag) {
        this.downloadBean.setFlag(flag);
        return this;
    }

    public Downloader isAlone() {
        downloadBean.setAlone(true);
        return this;
    }

    public Downloader level(DownloadBean.LEVEL level) {
        downloadBean.setLevel(level);
        return this;
    }

    public Downloader net(DownloadBean.NET_TYPE type) {
        this.downloadBean.setNetType(type);
        return this;
    }

    public Downloader outPath(String savePath) {
        this.downloadBean.setSavePath(savePath);
        return this;
    }

    public void pause() {
        // Submits only when a URL has been set. The bean then goes through the same addDownload
        // call as push(), but marked paused.
        if (!TextUtils.isEmpty(downloadBean.getDownloadUrl())) {
            downloadBean.setPause(true);
            mDownloadHandler.addDownload(downloadBean);
        }
    }

    public void push() {
        mDownloadHandler.addDownload(downloadBean);
    }

    public Downloader reload() {
        downloadBean.setReload(true);
        return this;
    }

    public Downloader url(String url) {
        // The bean also uses the URL as its key.
        downloadBean.setDownloadUrl(url);
        return this;
    }
}
