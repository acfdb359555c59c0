/*
 * Base activity that, when created, starts ad initialization if the application flag and canShowAd
 * allow it. It offers hooks that subclasses override: onPreAdLoad runs before initialization, and
 * onAdReady runs when onAdInitFinished is called.
 */
package com.zaldelia.lib.ixtafen.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.zaldelia.lib.ixtafen.ad.AdConfig;
import com.zaldelia.lib.ixtafen.ad.AdManager;

public abstract class EWBaseAdActivity extends EWDefaultActivity {

    /**
     * 开始加载广告前
     */
    public void onPreAdLoad() {

    }

    /**
     * 广告是否能展示
     */
    public boolean canShowAd() {
        return true;
    }

    public void onAdReady() {

    }


    /**
     * Finishes the setup by running onAdReady; the Void result is always null.
     */
    public Void onAdInitFinished() {
        finishAdSetup();
        return null;
    }

    /**
     * 广告初始化完成
     */
    private Void finishAdSetup() {
        onAdReady();
        return null;
    }

    /**
     * 加载广告
     */
    protected void loadAd() {
        onPreAdLoad();
        final EWBaseAdActivity context = this;
        // 加载广告
        AdManager.initialize(context, new AdInitCallback(this));
    }

    /**
     * 展示广告
     * @param ad 广告接口
     */
    protected void showAd(@Nullable com.zaldelia.lib.ixtafen.listener.AdShowListener ad) {
        // Does nothing while AdConfig has showing disabled; the listener may be null.
        if(AdConfig.INSTANCE.isShowEnabled()) AdManager.showAd(ad);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the application-wide flag and the subclass's canShowAd must be true before any
        // loading starts.
        if (IxtafenApplication.Companion.getConstFlag() && canShowAd()) {
            loadAd();
        }
    }
}
