/*
 * Manages one AppLovin MAX banner view that is attached to an activity's content. show() builds
 * the view on first use, starts its first load, attaches it with the chosen gravity and turns on
 * auto-refresh. hide() only hides the view in single-activity mode (sdkX_single_activity);
 * otherwise it destroys the view, so the next show() builds a new one. Load and display failures
 * schedule a reload with exponential backoff and jitter on mainHandler. At most one retry is
 * pending at any time. Loads go through MaxAdView.loadAd(), or through a BannerAdLoader when an
 * Amazon banner id is given.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.pow

/**
 * banner广告包装类
 */
class BannerAdLoader2(
    private val activity: Activity,
    adUnitId: String,
    amazonBannerId: String?,
    amazonTabletMode: Boolean,
    private val listener: AdListener
) : PrioritizedAdSlot(activity, adUnitId, listener) {

    /**
     * Holds the most recently created view; in multi-activity mode hide() clears it before the
     * view is destroyed.
     */
    private val currentView = AtomicReference<MaxAdView?>()

    private var adView: MaxAdView? = null
    private val singleActivity: Boolean = getParam("sdkX_single_activity").toBoolean()

    /**
     * With an amazonBannerId, loading goes through BannerAdLoader instead of adView.loadAd().
     */
    private val adRefresher: BannerAdLoader? = if (amazonBannerId == null) null else BannerAdLoader(amazonBannerId, amazonTabletMode)
    private val ad = Ad(AdType.BANNER, "applovinMax", adUnitId)

    private var gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    private var loaded: Boolean = false // 广告是否加载成功
    private var retryTask: Runnable? = null

    /**
     * In single-activity mode the view exists from construction, so showView() attaches it without
     * calling refreshAd().
     */
    init {
        if (singleActivity) {
            adView = createAdView(currentActivity)
        }
    }

    private fun createAdView(activity: Activity): MaxAdView {
        // A new view starts unloaded, so isAvailable() is false until that view's own onAdLoaded.
        loaded = false  // 重置加载状态
        val result = MaxAdView(ad.adUnitId, activity).apply {
            // Set ad view width to match device width
            val width = FrameLayout.LayoutParams.MATCH_PARENT
            // Height is the adaptive banner height for this activity, converted from dp to pixels;
            // width fills the parent.
            val height = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).height)

            layoutParams = FrameLayout.LayoutParams(width, height).apply {
                gravity = this@BannerAdLoader2.gravity
            }

            setExtraParameter("adaptive_banner", "true")

            setRevenueListener { notifyShown(it) }
            setRequestListener { notifyRequest(it) }

            val mainHandler = mainHandler
            setListener(object : MaxAdViewAdListener {
                // Each view's listener keeps its own failure counter; it starts from the shared
                // retryCount and is reset to it on success.
                private var retryCount = this@BannerAdLoader2.retryCount
                override fun onAdLoaded(ad: MaxAd) {
                    retryCount = this@BannerAdLoader2.retryCount
                    loaded = true // 标记广告已加载
                    listener.onAdLoaded(ad.toAd(ad.revenue))
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    scheduleRetry(error)
                    listener.onAdFailedToLoad(this@BannerAdLoader2.ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdClicked(ad: MaxAd) {
                    listener.onAdClicked(ad.toAd())
                }

                override fun onAdDisplayed(ad: MaxAd) {}

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    scheduleRetry(error)
                    listener.onAdFailedToShow(this@BannerAdLoader2.ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdHidden(ad: MaxAd) {
                    mainHandler.post { refreshAd() }
                    listener.onAdClosed(ad.toAd())
                }

                override fun onAdExpanded(ad: MaxAd) {}

                override fun onAdCollapsed(ad: MaxAd) {}

                // 按失败次数指数退避后重新加载
                private fun scheduleRetry(error: MaxError) {
                    // Example: with the counter at 3 and maxAttempts at least 3, the base is 2^3 =
                    // 8 s. That base is multiplied by classifyError's factor, and up to 2 s of
                    // random jitter is added. The exponent stops growing at maxAttempts.
                    val delaySec = 2.0.pow(minOf(maxAttempts, retryCount++))
                    val delayMillis = TimeUnit.SECONDS.toMillis(delaySec.toLong()) * classifyError(error) + (2000 * Math.random()).toLong()

                    // Any earlier pending retry is cancelled, so repeated failures never stack
                    // more than one delayed reload.
                    retryTask?.run { mainHandler.removeCallbacks(this) }
                    val task = Runnable {
                        refreshAd()
                        retryTask = null
                    }
                    mainHandler.postDelayed(task, delayMillis)
                    retryTask = task
                }
            })
        }
        currentView.set(result)

        return result
    }

    private fun notifyShown(ad: MaxAd) {
        listener.onAdShown(ad.toAd(ad.revenue))

        // 上报广告收入
        listener.onAdRevenue(ad.toAd(ad.revenue))
    }

    /**
     * 上报广告请求
     */
    private fun notifyRequest(adUnitId: String) {
        listener.onAdRequest(ad.copy(adUnitId = adUnitId))
    }

    private fun showView(gravity: Int, activity: Activity) {
        // The new view is stored in adView before refreshAd(), because refreshAd() does nothing
        // while adView is null.
        val adView = if (adView == null) {
            createAdView(currentActivity).also {
                this.adView = it
                refreshAd()
            }
        } else {
            adView!!
        }

        // Attach only once; a view that already has a parent is reused and only has its gravity
        // updated below.
        if (adView.parent == null) {
            (adView.layoutParams as FrameLayout.LayoutParams).also {
                it.gravity = gravity
                activity.addContentView(adView, it)
                adView.bringToFront()
            }
            logInfo("banner attach")
        }
        (adView.layoutParams as FrameLayout.LayoutParams).also {
            if (it.gravity != gravity) {
                it.gravity = gravity
                adView.layoutParams = it
            }
        }
        // Every show makes the view visible again and restarts auto-refresh, undoing hideView().
        adView.visibility = View.VISIBLE
        adView.bringToFront()
        adView.startAutoRefresh()
    }

    private fun hideView() {
        adView?.run {
            visibility = View.GONE
            stopAutoRefresh()
        }
    }

    private fun destroyBanner() {
        // Cancelling the retry keeps a delayed refreshAd() from running after the view is gone.
        retryTask?.let {  // 如果有正在重试，那么需要停止
            mainHandler.removeCallbacks(it)
            retryTask = null
        }
        adView?.run {
            stopAutoRefresh()
            (parent as? ViewGroup)?.removeView(this)
            // With its listeners detached, the discarded view stops reporting to the AdListener;
            // once adView is null, the next show() builds and loads a fresh view.
            setListener(null)
            setRevenueListener(null)
        }
        adView = null
    }

    private fun canShow(): Boolean = true

    private fun applyGravity() {
        (adView!!.layoutParams as FrameLayout.LayoutParams).also {
            it.gravity = gravity
            adView!!.layoutParams = it
        }
    }

    @Suppress("unused")
    fun hide() {
        if (singleActivity) {
            activity.runOnUiThread { hideView() }
        } else {
            // Acts only when a view exists; destruction is posted to the UI thread because it
            // removes the view from its parent.
            adView?.run {
                currentView.set(null)
                activity.runOnUiThread { destroyBanner() }
            }
        }
    }

    override fun show(onResult: ((AdResult) -> Unit)?) {
        if (canShow()) {
            // Single-activity mode always attaches to the constructor's activity, otherwise to
            // currentActivity at call time. Gravity is copied so the posted block uses the value
            // current at the call.
            val activity = if (singleActivity) activity else currentActivity
            val gravity = gravity
            activity.runOnUiThread { showView(gravity, activity) }
            // COMPLETE is reported once the display work is posted, not when an ad has loaded.
            onResult?.invoke(AdResult.COMPLETE)
        } else {
            onResult?.invoke(AdResult.FAIL)
        }
    }

    override fun isAvailable(): Boolean = loaded

    @Suppress("unused")
    fun refreshAd() {
        if (adView != null) {
            // With an adRefresher, loading is delegated to BannerAdLoader.loadBanner(this).
            val adRefresher = adRefresher
            if (adRefresher == null) {
                adView!!.loadAd()
            } else {
                adRefresher.loadBanner(this)
            }
        }
    }

    /**
     * 设置 banner 位置，并重新 show 以应用
     */
    @Suppress("unused")
    fun setGravity(modifier: Int) {
        // CENTER only fills axes left unset. Gravity.TOP (0x30) or CENTER (0x11) gives 0x31, which
        // is top and horizontally centred. LEFT (0x03) stays left.
        val requestGravity = modifier or Gravity.CENTER
        val changed = requestGravity != gravity
        gravity = requestGravity
        // show() runs showView() again, which writes the new gravity into the attached view's
        // layout params.
        show { if (changed && it == AdResult.FAIL && adView != null) activity.runOnUiThread { applyGravity() } }
    }
}
