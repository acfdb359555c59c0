/*
 * Contract for SCAR ad adapters: consent and initialization, loading plain, banner and rewarded
 * ads with their listeners, and showing a loaded ad by placement.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import ads.AdData;
import com.unity3d.scar.adapter.common.scarads.UnityAdFormat;
import services.ScarListener;

public interface ScarAdapter {
    void loadAd(Context context, AdData data, AdLoadListener listener);

    void loadBanner(Context context, RelativeLayout parent, AdData data, int width, int height, BannerListener listener);

    void loadRewardedAd(Context context, AdData data, RewardedAdListener listener);

    void initialize(Context context, String platformId, UnityAdFormat adFormat, ScarListener listener);

    void setConsent(Context context, boolean hasConsent, ScarListener listener);

    /**
     * BaseScarAdapter uses placement to find the stored ad and uses gameId only in its no-ad
     * error.
     */
    void showAd(Activity activity, String gameId, String placement);
}
