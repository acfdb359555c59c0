/*
 * Wraps an AppLovin MAX app-open ad as a splash slot and reports each of its events to the
 * AdListener. It loads on construction and loads again after every close or load failure. It also
 * observes the process lifecycle and calls show() on each return from the background unless the
 * skip flag is set. The loading flag marks a request as outstanding, so loadIfNeeded does not
 * start a second one.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType

internal class MaxSplashAd(context: Activity, adUnitId: String, private val listener: AdListener)
  : PrioritizedAdSlot(context, adUnitId, listener), LifecycleEventObserver {

  companion object {

    private fun notifyRevenue(splashAd: MaxSplashAd, ad: MaxAd) {
      splashAd.listener.onAdRevenue(ad.toAd(ad.revenue))
    }

    private fun notifyRequest(splashAd: MaxSplashAd, adUnitId: String) {
      // The request is reported with the fixed splash Ad descriptor, with only the ad unit id
      // replaced by the one MAX passes in.
      splashAd.listener.onAdRequest(splashAd.ad.copy(adUnitId = adUnitId))
    }

    private fun showLoadedAd(splashAd: MaxSplashAd) {
      splashAd.appOpenAd.showAd()
    }

    /**
     * Shows only if an ad is ready at that moment; unlike show(), it never starts a load.
     */
    private fun showWhenReady(splashAd: MaxSplashAd) {
      if (splashAd.isAvailable()) {
        splashAd.show()
      }
    }
  }

  private var backgrounded = false

  private lateinit var activity: Activity
  private val ad: Ad = Ad(AdType.SPLASH, "applovinMax", adUnitId)
  /**
   * Starts true because init calls loadAd. It is cleared on load success or display failure, which
   * lets loadIfNeeded start a new load.
   */
  private var loading = true

  private lateinit var appOpenAd: MaxAppOpenAd

  init {
    activity = context
    this.appOpenAd = MaxAppOpenAd(adUnitId, context.applicationContext).apply {
      setRevenueListener { notifyRevenue(this@MaxSplashAd, it) }
      setRequestListener { notifyRequest(this@MaxSplashAd, it) }
      setListener(object : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {
          loading = false
          listener.onAdLoaded(ad.toAd(ad.revenue))
        }

        override fun onAdDisplayed(ad: MaxAd) {
          listener.onAdShown(ad.toAd(ad.revenue))
        }

        override fun onAdHidden(ad: MaxAd) {
          listener.onAdClosed(ad.toAd())
          loading = true
          // Starts the next load as soon as the ad closes, so an ad may be ready for the next
          // foreground return.
          appOpenAd.loadAd()
        }

        override fun onAdClicked(ad: MaxAd) {
          listener.onAdClicked(ad.toAd())
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
          listener.onAdFailedToLoad(this@MaxSplashAd.ad,
            Exception("errCode:${error.code} msg:${error.message}"))
          loading = true
          // A failed load is retried immediately.
          appOpenAd.loadAd()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
          listener.onAdFailedToShow(this@MaxSplashAd.ad,
            Exception("errCode:${error.code} msg:${error.message}"))
          // Cleared here so the next show() that finds no ready ad can start a load through
          // loadIfNeeded.
          loading = false
        }
      })
      loadAd()
    }
    // Registered after appOpenAd is assigned, because onStateChanged leads to show(), which reads
    // it.
    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
  }

  /**
   * COMPLETE is reported before the ad appears, since the display is only posted to the UI thread;
   * it means only that a ready ad was found.
   */
  override fun show(onResult: ((result: AdResult) -> Unit)?) {
    if (isAvailable()) {
      onResult?.invoke(AdResult.COMPLETE)
      activity.runOnUiThread {
        showLoadedAd(this)
      }
    } else {
      onResult?.invoke(AdResult.FAIL)
      loadIfNeeded()
    }
  }

  override fun isAvailable(): Boolean {
    return appOpenAd.isReady
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    if (event == Lifecycle.Event.ON_START) {
      if (backgrounded) {
        // A set skip flag (skipSplashAdOnce) uses up the first foreground start instead of showing an ad,
        // then the flag is cleared.
        if (isSkipNextSplash()) {
          setSkipNextSplash(false)
        } else {
          show()
        }
      }
      backgrounded = false
    } else if (event == Lifecycle.Event.ON_STOP) {
      backgrounded = true
    }
  }


  /**
   * Starts a load only when none is marked outstanding.
   */
  fun loadIfNeeded() {
    if (loading) return
    appOpenAd.loadAd()
    loading = true
  }

  /**
   * After the delay, shows the ad if it is ready; otherwise nothing happens.
   */
  fun showAfterDelay(delay: Long) {
    mainHandler.postDelayed({
      showWhenReady(this)
    }, delay)
  }
}
