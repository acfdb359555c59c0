/*
 * Shows an interstitial when the whole app returns from the background. It observes the process
 * lifecycle from construction. The first ON_STOP starts a load. Each later ON_RESUME that follows
 * a stop calls show(), unless the skip-next-splash flag is set.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixtafen.sdkx.AdListener

internal class HotSplashAd(activity: Activity, adUnitId: String, listener: AdListener
): MaxInterstitialWrapper(activity, adUnitId, listener), LifecycleEventObserver {

    /**
     * Set on the first ON_STOP and never reset, so this class calls load() at most once.
     */
    private var adShown = false
    /**
     * True only between ON_STOP and the next ON_RESUME. Because of this, the first resume after
     * launch shows nothing.
     */
    private var backgrounded = false

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when {
            event == Lifecycle.Event.ON_RESUME -> {
                if (backgrounded) {
                    // A set skip flag (skipSplashAdOnce) uses up the first return from background instead
                    // of showing an ad, then the flag is cleared.
                    if (isSkipNextSplash()) {
                        setSkipNextSplash(false)
                    } else {
                        show()
                    }
                }
                // Cleared on every resume, so two resumes need a stop between them before a second
                // ad is shown.
                backgrounded = false
            }
            event == Lifecycle.Event.ON_STOP -> {
                backgrounded = true
                if (!adShown) {
                    adShown = true
                    load()
                }
            }
        }
    }
}
