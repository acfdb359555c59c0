/*
 * Decides whether and when ads may appear, using a local switch, two AdConfig flags and integer
 * online parameters from the SDK. The spacing of full-screen ads rests on one shared timestamp.
 * AdListenerImpl is registered by initAdListener and stamps that time when a video, interstitial
 * or splash ad closes. isInterstitialReady then compares the clock against it. The same listener
 * passes SDK load events on to the listeners added with addAdListener.
 */
package app.ads3

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.zaldelia.lib.ad.config.AdConfig
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX

object AdManager {

    /**
     * addAdListener keeps this list free of duplicates, so each listener hears each load once, in
     * the order the listeners were registered.
     */
    private val listeners = ArrayList<AdRewardListener>()

    /**
     * Time in milliseconds when the last full-screen ad closed; 0 means none has closed since the
     * process started.
     */
    private var lastAdTime: Long = 0
    /**
     * isAdsEnabled requires this to be true, so setAdsEnabled(false) turns ads off.
     */
    private var adsEnabled = true

    val videoTipsDelay: Long
        get() {
            val tips = getOnlineIntParam("video_tips")
            // A missing, zero, negative or non-numeric "video_tips" falls back to 30 seconds; for
            // example, 15 gives 15000 ms.
            val tipDelay: Int = if (tips > 0) tips else 30
            return tipDelay * 1000L // 转毫秒
        }

    fun shouldShowBanner(): Boolean {
        return isAdsEnabled() && getOnlineIntParam("banner_ad") == 1
    }

    /**
     * Returns 0 when the parameter is absent, empty or not a whole number, so callers read 0 as
     * "use the default".
     */
    fun getOnlineIntParam(key: String): Int {
        val value = sdkX.getOnlineParam(key)
        var intValue = 0
        if (!TextUtils.isEmpty(value)) {
            try {
                intValue = value!!.toInt()
            } catch (ignored: Exception) {
            }
        }
        return intValue
    }

    fun isAdAllowed(): Boolean {
        // Unlike isAdsEnabled, this ignores adsEnabled.
        return !AdConfig.IS_SUBSCRIBE.value<Boolean>() && !AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value<Boolean>()
    }

    fun isInterstitialReady(): Boolean {
            // 开局可直接弹
            val delay = getOnlineIntParam("interstitial_ad")
            // 两个广告之间必须要超过N秒
            val realDelay: Int = if (delay == 0) {
                30000
            } else {
                delay * 1000
            }
            // abs treats a clock moved backwards as elapsed time, and a lastAdTime of 0 lets the
            // first interstitial show at once.
            return Math.abs(System.currentTimeMillis() - lastAdTime) > realDelay || lastAdTime == 0L
        }

    /**
     * 注册全局广告回调
     */
    fun initAdListener() {
        ads.setAdListener(AdListenerImpl())
    }

    fun markAdShown() {
        lastAdTime = System.currentTimeMillis()
    }

    fun setAdsEnabled(adsEnabled: Boolean) {
        this.adsEnabled = adsEnabled
    }

    /**
     * 注册广告监听
     */
    fun addAdListener(listener: AdRewardListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * 移除广告监听
     */
    fun removeAdListener(listener: AdRewardListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * 是否启用广告
     */
    fun isAdsEnabled(): Boolean {
        return adsEnabled && !AdConfig.IS_SUBSCRIBE.value<Boolean>()
                && !AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value<Boolean>()
    }

    /**
     * Shows the container at the SDK's banner height, or hides it with GONE so that it takes no
     * layout space.
     */
    fun setBannerVisible(view: ViewGroup, visible: Boolean) {
        if (visible) {
            val params = view.getLayoutParams()
            params.height = ads.bannerHeight
            view.setLayoutParams(params)
            view.setVisibility(View.VISIBLE)
        } else {
            view.setVisibility(View.GONE)
        }
    }

    /**
     * 广告监听实现类
     */
    internal class AdListenerImpl : AdListener {

        override fun onAdLoaded(ad: Ad) {
            super.onAdLoaded(ad)
            for (listener in listeners) {
                listener.onAdLoaded(ad)
            }
        }

        override fun onAdShown(ad: Ad) {

        }

        override fun onAdClicked(ad: Ad) {

        }

        override fun onAdClosed(ad: Ad) {
            // 视频、插屏、开屏广告关闭时记录时间
            if (ad.type === AdType.VIDEO || ad.type === AdType.INTERSTITIAL || ad.type === AdType.SPLASH) {
                markAdShown()
            }
        }

        override fun onAdRewarded(ad: Ad) {

        }

    }


}
