/*
 * Keeps loaded ads keyed by placement and shows them, while consent and initialization calls pass
 * straight to a delegate. showAd looks up the placement's ad in a concurrent map, records it as
 * currentAd and posts its show to the main thread. A placement with no stored ad becomes a no-ad
 * error sent to the error handler instead.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import ads.AdInstance;
import com.unity3d.scar.adapter.common.scarads.UnityAdFormat;
import services.AdapterDelegate;
import services.ScarListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseScarAdapter implements ScarAdapter {
    /**
     * Raw concurrent map from placement name to AdInstance; showAd casts its values, so each entry
     * must be an AdInstance.
     */
    protected Map adsByPlacement = new ConcurrentHashMap();
    protected AdInstance currentAd;
    protected AdErrorHandler errorHandler;
    /**
     * setConsent and initialize call this directly, so it must be assigned before either is
     * called.
     */
    protected AdapterDelegate delegate;

    public BaseScarAdapter(AdErrorHandler errHandler) {
        errorHandler = errHandler;
    }

    @Override
    public void setConsent(Context ctx, final boolean hasConsent, final ScarListener listener) {
        delegate.setConsent(ctx, hasConsent, listener);
    }

    @Override
    public void initialize(Context ctx, String platformId, UnityAdFormat adFormat, final ScarListener listener) {
        delegate.initialize(ctx, platformId, adFormat, listener);
    }

    /*
     * Shows the ad stored for the given placement on the main thread
     */
    @Override
    public void showAd(final Activity activity, String gameId, final String placement) {
        // A null result means no ad is stored for this placement, including when placement is
        // null.
        final AdInstance ad = (AdInstance) adsByPlacement.get(placement);
        if (ad != null) {
            // Set on the calling thread before the show task is posted, so currentAd changes
            // before the ad is actually shown.
            currentAd = ad;
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the ad found for this call, even if a later showAd call changes currentAd
                    // before the task runs.
                    ad.show(activity);
                }
            });
        } else {
            errorHandler.handleError(GmaError.noAdError(placement, gameId, "Could not find ad for placement '" + placement + "'."));
        }
    }
}
