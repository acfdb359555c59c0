// Stand-in for the AppLovin MAX SDK (not available here): only the members the built code calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.StandInAd;
import com.applovin.sdk.StandInNetwork;

/** A banner view that draws nothing; a load fills unless StandInNetwork.noFill. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener l) { }

    public void setRequestListener(com.applovin.mediation.MaxAdRequestListener l) { }

    public void setExtraParameter(String key, String value) { }

    public void loadAd() {
        StandInNetwork.post(() -> {
            if (listener == null) return;
            if (StandInNetwork.noFill) listener.onAdLoadFailed(adUnitId, StandInAd.NO_FILL);
            else listener.onAdLoaded(new StandInAd(MaxAdFormat.BANNER, adUnitId));
        });
    }

    public void startAutoRefresh() { }

    public void stopAutoRefresh() { }
}
