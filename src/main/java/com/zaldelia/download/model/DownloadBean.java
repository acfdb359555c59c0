/*
 * Mutable set of options for one download: URL, save path, callback, caller tag, priority, allowed
 * network and several behaviour flags. The URL doubles as the key, since setDownloadUrl writes
 * both fields. The static getNetworkType reports the current connection as a NET_TYPE value.
 */
package com.zaldelia.download.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import task.DownloadCallback;

public class DownloadBean {
    private String mDownloadUrl;
    private DownloadCallback mListener;
    private Object mFlag;
    /**
     * Written only by setDownloadUrl, so it always equals the URL.
     */
    private String key;
    private String mSavePath;
    /**
     * By default any network is allowed at LOW priority, unless the builder sets either.
     */
    private DownloadBean.NET_TYPE mNetType = NET_TYPE.NETWORK_TYPE_ALL;
    private LEVEL mLevel = LEVEL.LOW;

    /**
     * Each flag starts false and changes only through its own setter.
     */
    private boolean moveFirst = false;
    private boolean isPause = false;
    private boolean reload = false;
    private boolean isAlone = false;

    /**
     * Wi-Fi is checked before mobile, so a device with both connections reports NETWORK_TYPE_WIFI,
     * and CONNECTING counts as up. A null context, a missing ConnectivityManager, or neither
     * network being up all give NETWORK_TYPE_ALL.
     */
    public static DownloadBean.NET_TYPE getNetworkType(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // getNetworkInfo can return null for a network type the device lacks, hence the
                // guard before reading its state.
                NetworkInfo.State state = wifiInfo == null ? null : wifiInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return NET_TYPE.NETWORK_TYPE_WIFI;
                }
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                state = mobileInfo == null ? null : mobileInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return NET_TYPE.NETWORK_TYPE_MOBILE;
                }
            }
        }

        return NET_TYPE.NETWORK_TYPE_ALL;
    }

    public String getDownloadUrl() {
        return this.mDownloadUrl;
    }

    public Object getFlag() {
        return this.mFlag;
    }

    public String getKey() {
        return key;
    }

    public LEVEL getLevel() {
        return this.mLevel;
    }

    public DownloadCallback getListener() {
        return this.mListener;
    }

    public DownloadBean.NET_TYPE getNetType() {
        return this.mNetType;
    }

    public String getSavePath() {
        return this.mSavePath;
    }

    public boolean isAlone() {
        return this.isAlone;
    }

    public boolean isMoveFirst() {
        return this.moveFirst;
    }

    public boolean isPause() {
        return this.isPause;
    }

    public boolean isReload() {
        return this.reload;
    }

    public void setAlone(boolean alone) {
        this.isAlone = alone;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
        this.key = mDownloadUrl;
    }

    public void setFlag(Object mFlag) {
        this.mFlag = mFlag;
    }

    public void setLevel(DownloadBean.LEVEL level) {
        this.mLevel = level;
    }

    public void setListener(DownloadCallback mListener) {
        this.mListener = mListener;
    }

    public void setMoveFirst(boolean moveFirst) {
        this.moveFirst = moveFirst;
    }

    public void setNetType(DownloadBean.NET_TYPE mNetType) {
        this.mNetType = mNetType;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public void setSavePath(String mSavePath) {
        this.mSavePath = mSavePath;
    }

    /**
     * Priority of a download. LOW is the default on a new bean.
     */
    public enum LEVEL {
        LOW,
        HIGH
    }

    /**
     * NETWORK_TYPE_ALL serves both as the "any network" option on a bean and as the "no known
     * connection" result of getNetworkType.
     */
    public enum NET_TYPE {
        NETWORK_TYPE_WIFI, NETWORK_TYPE_MOBILE, NETWORK_TYPE_ALL;

    }
}
