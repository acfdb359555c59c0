/*
 * Loads and shows one AdMob app open ad at a time and reports every load, show, failure and close
 * to the AdListener under a splash Ad record. load() fetches a portrait ad unless one is already
 * loading or a fresh one is held. show() displays a fresh ad on the UI thread, or otherwise starts
 * a load and reports FAIL. The shown flag blocks a second display until the full-screen callback
 * clears it. Both dismissal and show failure drop the used ad and preload the next one.
 */
package com.ixtafen.ads

import android.app.Activity
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

// 开屏广告
class AppOpenAdLoader(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) : PrioritizedAdSlot(activity, adUnitId, listener) {

    /**
     * Full-screen content callback for the shown app open ad.
     */
    private inner class FullScreenCallback : FullScreenContentCallback() {
        /**
         * The used ad must be dropped before load(), because load() returns early while
         * isAdAvailable() still sees a fresh ad.
         */
        override fun onAdDismissedFullScreenContent() {
            appOpenAd = null
            shown = false // 关闭广告后需要取消 shown 状态
            load()
            listener.onAdClosed(ad)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            appOpenAd = null
            shown = false
            load()
            listener.onAdFailedToShow(ad, Exception("errCode:${adError.code} msg:${adError.message}"))
        }

        override fun onAdShowedFullScreenContent() {
            listener.onAdShown(ad)
        }
    }

    private val ad = com.ixtafen.sdkx.Ad(AdType.SPLASH, "admob", adUnitId)
    private var appOpenAd: AppOpenAd? = null
    var shown = false
    private var loading = false

    private var lastLoadTime: Long = 0
    /**
     * Deadline set by setExpiry; a load that finishes before it displays the ad at once, and zero
     * means no pending auto-show.
     */
    private var expireTime: Long = 0

    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference = Date().time - lastLoadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    private fun isAdAvailable(): Boolean {
        // An ad counts only for four hours after its load finished; an older ad is treated as
        // absent, so load() replaces it.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    override fun show(onResult: ((AdResult) -> Unit)?) {
        if (shown) {
            onResult?.invoke(AdResult.FAIL)
        } else if (isAdAvailable()) {
            onResult?.invoke(AdResult.COMPLETE)
            activity.runOnUiThread { showAd() }
        } else {
            load()
            onResult?.invoke(AdResult.FAIL)
        }
    }

    /**
     * 设置广告过期时间
     *
     * @param duration 时长（毫秒）
     */
    @Suppress("unused")
    fun setExpiry(duration: Long) {
        expireTime = System.currentTimeMillis() + duration
    }

    override fun isAvailable(): Boolean = isAdAvailable()

    fun load() {
        // Do not load ad if there is an unused ad or one is already loading.
        if (loading || isAdAvailable()) {
            return
        }
        loading = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(activity, ad.adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                // The parameter shadows the ad field, hence the qualified reference when notifying
                // the listener.
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    loading = false
                    lastLoadTime = Date().time
                    listener.onAdLoaded(this@AppOpenAdLoader.ad)
                    // The deadline is cleared before show(), so one setExpiry call triggers at
                    // most one automatic display.
                    if (System.currentTimeMillis() < expireTime) {
                        expireTime = 0L
                        show()
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    loading = false
                    listener.onAdFailedToLoad(ad, Exception("code:${loadAdError.code} msg:${loadAdError.message}"))
                }
            })
    }

    /** Shows the loaded app open ad. */
    private fun showAd() {
        // Reached only from show() after isAdAvailable() was true; shown is set before display so
        // that a second show() gets FAIL meanwhile.
        val mAppOpenAd = appOpenAd!!
        mAppOpenAd.fullScreenContentCallback = FullScreenCallback()
        shown = true
        mAppOpenAd.show(activity)
    }
}
