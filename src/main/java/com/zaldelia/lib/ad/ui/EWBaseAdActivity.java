/*
 * Activity base that may show an ad right after creation. onCreate calls loadAd only when the
 * application reports launch enabled and shouldLoadAd agrees. loadAd runs the onPreLoadAd hook,
 * then hands itself to AdLoader with a close listener. closeAd ends in the onAdClosed hook.
 */
package com.zaldelia.lib.ad.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zaldelia.lib.ad.BaseAdApplication;
import com.zaldelia.lib.ad.loader.AdLoader;

public abstract class EWBaseAdActivity extends EWDefaultActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //需要加载广告
        if (BaseAdApplication.instance.isAppLaunchEnabled()&&shouldLoadAd()) {
            // Runs after super.onCreate, so the activity is set up before the ad is requested.
            loadAd();
        }
    }

    //是否需要加载广告
    public boolean shouldLoadAd() {
        return true;
    }

    //加载广告
    protected void loadAd() {
        onPreLoadAd();
        // The listener holds this activity, which lets a close reach closeAd.
        AdLoader.show(this, new AdCloseListener(this));
    }

    //广告加载之前
    public void onPreLoadAd() {

    }

    //广告关闭时回调
    public void onAdClosed() {
    }

    /**
     * Always returns null. Subclasses react to a close by overriding onAdClosed, which this
     * reaches through handleAdClose.
     */
    public Void closeAd() {
        handleAdClose();
        return null;
    }

    private Void handleAdClose() {
        onAdClosed();
        return null;
    }

}
