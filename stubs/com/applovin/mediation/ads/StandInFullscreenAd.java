// Stand-in for the AppLovin MAX SDK (not available here): only the members the built code calls.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.StandInAd;
import com.applovin.sdk.StandInNetwork;

/** Load fills (or not, by StandInNetwork.noFill); show displays, rewards a rewarded ad, and hides. */
abstract class StandInFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdRequestListener requestListener;
    private boolean ready;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void listener(MaxAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener l) { revenueListener = l; }

    public void setRequestListener(MaxAdRequestListener l) { requestListener = l; }

    public void loadAd() {
        StandInNetwork.post(() -> {
            if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
            if (listener == null) return;
            if (StandInNetwork.noFill) {
                ready = false;
                listener.onAdLoadFailed(adUnitId, StandInAd.NO_FILL);
            } else {
                ready = true;
                listener.onAdLoaded(new StandInAd(format, adUnitId));
            }
        });
    }

    public boolean isReady() { return ready; }

    /**
     * In this stub a show reports displayed, revenue, reward and hidden at once, on the calling
     * thread; the AppLovin SDK reports them as the user watches and closes the ad.
     */
    void show() {
        StandInAd ad = new StandInAd(format, adUnitId);
        if (!ready) {
            if (listener != null) listener.onAdDisplayFailed(ad, StandInAd.NO_FILL);
            return;
        }
        ready = false;
        if (listener == null) return;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, StandInAd.REWARD);
        listener.onAdHidden(ad);
    }

    public void destroy() {
        ready = false;
    }
}
