/*
 * Loads one MAX native ad at a time and draws it in a full-screen FrameLayout overlay, which is
 * added to the activity on the first load and stays hidden until an ad is rendered. The loader's
 * listener stores each loaded ad, destroying the one it replaces, clears the loading flag on
 * success or failure, and forwards load, click and revenue events to the AdListener. renderAd
 * first checks availability, which itself starts a load when nothing is ready. It then builds and
 * binds the ad view once and either attaches it or repositions it. hide reports the close, tears
 * down the ad and view on the UI thread, and starts the next load.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import com.ixtafen.color.crystal.zaldelia.R
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.sdkX

internal class MaxNativeAdWrapper(activity: Activity, adUnitId: String, private val listener: AdListener) : PrioritizedAdSlot(activity, adUnitId, listener) {
    private val activity = activity
    private var loader: MaxNativeAdLoader
    /**
     * Used for failure reports, where there is no MaxAd to convert.
     */
    private val adInfo = Ad(AdType.NATIVE, sdkX.getChannel(), adUnitId)
    /**
     * Built once per loaded ad and set back to null in hide, so the next render binds a fresh
     * view.
     */
    private var nativeAdView: MaxNativeAdView? = null
    private var loadedAd: MaxAd? = null
    private var container: ViewGroup? = null

    init {
        loader = MaxNativeAdLoader(adUnitId, activity).apply {
            setRevenueListener {
                // Revenue from MAX is always reported with the currency fixed to USD.
                listener.onAdRevenue(it.toAd().copy(revenue = AdRevenue(it.revenue, "USD")))
            }
            setNativeAdListener(object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(adView: MaxNativeAdView?, ad: MaxAd) {
                    listener.onAdLoaded(ad.toAd())
                    // Destroys any earlier ad still held, so only the newest one is kept in
                    // loadedAd.
                    loadedAd?.let { destroy(it) }
                    loadedAd = ad
                    loading = false
                }

                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    loading = false
                    listener.onAdFailedToLoad(adInfo, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onNativeAdExpired(ad: MaxAd) {
                    // An expired ad is dropped only while its view is not attached; an ad being
                    // shown is kept until hide.
                    if (loadedAd != null && nativeAdView?.parent == null) {
                        loadedAd?.let { destroy(it) }
                        loadedAd = null
                    }
                }

                override fun onNativeAdClicked(ad: MaxAd) {
                    listener.onAdClicked(ad.toAd())
                }
            })
        }
    }

    override fun show(showListener: ((AdResult) -> Unit)?) {
        // The result callback is not used: the ad is drawn with fixed NativeAdParams and no
        // AdResult is delivered.
        renderAd(NativeAdParams(true, 0))
    }

    /**
     * Checking availability has a side effect: when no ad is loaded it starts a load, so polling
     * this keeps a request going.
     */
    override fun isAvailable(): Boolean = (loadedAd != null).also {
        if (!it) {
            load()
        }
    }

    fun load() {
        // The overlay container is created only once, starts GONE and matches the parent in both
        // directions; adding it to the content view is posted to the main thread.
        if (container == null) {
            container = FrameLayout(activity).apply {
                visibility = View.GONE
                mainHandler.post {
                    activity.addContentView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                }
            }
        }
        // The loading flag blocks a second request while one is in flight; the loaded or failed
        // callback clears it.
        if (!loading) {
            loading = true
            loader.loadAd()
        }
    }

    private var loading = false

    fun renderAd(params: NativeAdParams) {
        if (isAvailable()) {
            // Captured before the UI-thread hop, so the ad that gets drawn is the one that was
            // available at this call.
            val ad = loadedAd!!
            activity.runOnUiThread {
                container?.run {
                    visibility = View.VISIBLE
                    bringToFront()
                    val alignBottom = params.alignBottom
                    // The view is created and bound to the ad only on the first render after a
                    // load or hide; later calls reuse it.
                    if (nativeAdView == null) {
                        val nativeAdView = createNativeAdView(params.layoutId)
                        nativeAdView.findViewById<View?>(if (ad.nativeAd?.starRating == null) View.NO_ID else View.NO_ID)?.visibility = View.VISIBLE
                        this@MaxNativeAdWrapper.nativeAdView = nativeAdView
                        loader.render(nativeAdView, ad)
                    }

                    // When the view is not attached yet, it is added with new layout params and
                    // reported as shown, which happens once per view.
                    if (this@MaxNativeAdWrapper.nativeAdView?.parent == null) {
                        val layoutParams = FrameLayout.LayoutParams(params.width, params.height).apply {
                            // With marginStart 0 the view is centred horizontally at the top or
                            // bottom; any other marginStart pins it top-left. For example,
                            // alignBottom true with marginStart 0 gives BOTTOM|CENTER_HORIZONTAL
                            // and bottomMargin = marginVertical.
                            gravity = if (params.marginStart == 0) {
                                if (alignBottom) {
                                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                                } else {
                                    Gravity.TOP or Gravity.CENTER_HORIZONTAL
                                }
                            } else {
                                Gravity.TOP or Gravity.LEFT
                            }
                            if (alignBottom) {
                                bottomMargin = params.marginVertical
                            } else {
                                topMargin = params.marginVertical
                            }
                            leftMargin = params.marginStart
                        }
                        addView(this@MaxNativeAdWrapper.nativeAdView, layoutParams)
                        listener.onAdShown(ad.toAd())
                        this@MaxNativeAdWrapper.nativeAdView!!.layoutParams = layoutParams
                    } else {
                        // When the view is already attached, its existing params are edited in
                        // place, so the margin on the unused edge is zeroed; otherwise a value
                        // left by an earlier call with the other alignment would remain.
                        val layoutParams = (this@MaxNativeAdWrapper.nativeAdView!!.layoutParams as FrameLayout.LayoutParams).apply {
                            gravity = if (params.marginStart == 0) {
                                if (alignBottom) {
                                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                                } else {
                                    Gravity.TOP or Gravity.CENTER_HORIZONTAL
                                }
                            } else {
                                Gravity.TOP or Gravity.LEFT
                            }
                            if (alignBottom) {
                                topMargin = 0
                                bottomMargin = params.marginVertical
                            } else {
                                topMargin = params.marginVertical
                                bottomMargin = 0
                            }
                            leftMargin = params.marginStart
                            width = params.width
                            height = params.height
                        }
                        this@MaxNativeAdWrapper.nativeAdView!!.layoutParams = layoutParams
                    }
                }
            }
        }
    }

    private fun createNativeAdView(layoutId: Int): MaxNativeAdView {
        return MaxNativeAdView(MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.native_ad_title)
                .setBodyTextViewId(View.NO_ID)
                .setIconImageViewId(R.id.native_ad_image)
                .setStarRatingContentViewGroupId(View.NO_ID)
                .setMediaContentViewGroupId(View.NO_ID)
                .setOptionsContentViewGroupId(View.NO_ID)
                .setCallToActionButtonId(R.id.native_ad_button)
                .build(), activity)
    }

    fun hide() {
        // The close is reported on the calling thread, before the UI-thread cleanup runs.
        loadedAd?.let {
            listener.onAdClosed(it.toAd())
        }
        activity.runOnUiThread {
            loadedAd?.let {
                loader.destroy(it)
                loadedAd = null
                nativeAdView = null
            }
            container?.run {
                removeAllViews()
                visibility = View.GONE
            }
        }
        // A new load starts at once so that an ad can be ready for the next render.
        load()
    }
}
