/*
 * Decides whether subscription pages, banners, interstitials and list ads may show, combining
 * AdConfig flags, online parameters read through sdkX, and a manual isCanShowAd switch.
 * getIntParameter and getIntSParameter turn the string parameters into ints and fall back to 0.
 * initAdListener installs one SDK listener that passes load events on to listeners added with
 * addLoadSuccessListener. When a video, interstitial or splash ad closes, it also stamps
 * showInterstitialTime, and the two cooldown checks measure elapsed time from that stamp.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.zaldelia.lib.ad.config.AdConfig
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import org.json.JSONException
import org.json.JSONObject

object AdUtils {

    private const val KEY_START_UP_SUB = "subscribe"
    private const val KEY_INTERSTITIAL_AD = "interstitial_ad"
    private const val KEY_BANNER_AD = "banner_ad"
    private const val KEY_VIDEO_TIPS = "video_tips"

    /**
     * Manual switch changed through setCanShowAd. isShowBanner and isShowInterstitialAd check it,
     * but isShowListAD and isShowStartUpSub do not.
     */
    private var isCanShowAd = true

    /**
     * 启动页是否展示订阅页面
     */
    @Suppress("KotlinConstantConditions")
    fun isShowStartUpSub(): Boolean {
        val online = sdkX.getOnlineParam(KEY_START_UP_SUB)
        // Returns true only when IS_USE_SUB is false, the user is not subscribed, and the online
        // "subscribe" value is "1", ignoring case.
        if (!AdConfig.IS_USE_SUB.value<Boolean>()) {
            if (AdConfig.IS_SUBSCRIBE.value<Boolean>()) {
                return false
            }
            return "1".equals(online, ignoreCase = true)
        }
        return false
    }

    /**
     * 是否展示 Banner
     */
    @Suppress("KotlinConstantConditions")
    fun isShowBanner(): Boolean {
        if(!isCanShowAd){
            return false
        }
        if (AdConfig.IS_SUBSCRIBE.value<Boolean>()) {
            return false
        }
        if(AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value<Boolean>()){
            return false
        }
        // The banner needs the online banner_ad value to be exactly 1; a missing or non-numeric
        // value parses to 0 and hides it.
        return 1 == getIntParameter(KEY_BANNER_AD)
    }

    /**
     * 是否展示插屏
     */
    @Suppress("KotlinConstantConditions")
    fun isShowInterstitialAd(): Boolean {
        if(!isCanShowAd){
            return false
        }
        // No online parameter is read here; the time cooldown is a separate check in
        // canShowInterstitial.
        return !AdConfig.IS_SUBSCRIBE.value<Boolean>() && !AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value<Boolean>()
    }

    /**
     * 是否展示列表广告
     */
    fun isShowListAD(): Boolean{
        return !AdConfig.IS_SUBSCRIBE.value<Boolean>() && !AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value<Boolean>()
    }

    @Suppress("KotlinConstantConditions")
    fun isCanShowAd(): Boolean{
        return isCanShowAd
    }

    fun setCanShowAd(canShow: Boolean){
        isCanShowAd = canShow
    }

    /**
     * 获取视频的等待时间
     */
    fun getVideoTipsTime(): Long {
        // A missing, zero, negative or unparsable video_tips value falls back to 30 seconds; "12"
        // gives 12000 ms.
        val videoTimeout = getIntParameter(KEY_VIDEO_TIPS).takeIf { it > 0 } ?: 30

        // Multiplying by 1000L makes the product a Long, so large second counts cannot overflow
        // Int.
        return videoTimeout * 1000L
    }


    /**
     * 获取 follow 在线参数
     */
    fun getFollowJson(): String{
        return sdkX.getOnlineParam("follow")
    }

    /**
     * 根据key获取整型参数
     */
    fun getIntParameter(key: String): Int {
        val onlineParam = sdkX.getOnlineParam(key)
        // Null or empty text, or text that toInt rejects such as "1.5", yields 0, so an absent key
        // looks the same as an explicit 0.
        return if (TextUtils.isEmpty(onlineParam)) 0 else try {
            onlineParam.toInt()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 根据 key 获取对应的子 key 值
     * @param key 父key
     * @param keySubs 子 key
     * @return IntArray 分别对应 keySubs 的内容
     */
    fun getIntSParameter(key: String, keySubs: Array<String>): IntArray {
        val onlineParam = sdkX.getOnlineParam(key)
        // The array starts zero-filled, so an absent parameter returns all zeros of length
        // keySubs.size.
        val ints = IntArray(keySubs.size)
        if (TextUtils.isEmpty(onlineParam)) {
            return ints
        }

        var index = 0
        // Malformed JSON leaves all zeros. A missing or non-int sub key makes getInt throw, so
        // earlier slots keep their values and later ones stay 0; {"min":2} with min and max gives
        // [2, 0].
        try {
            val jsonObject = JSONObject(onlineParam)
            keySubs.forEach {
                ints[index] = jsonObject.getInt(it)
                index++
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return ints
    }

    /**
     * 获取 min/max 值
     */
    fun getIntMParameter(key: String): IntArray {
        return getIntSParameter(key, arrayOf("min", "max"))
    }

    /**
     * 初始化banner高度
     * @param viewGroup 父容器
     * @param isHasAds  是否有广告显示
     */
    fun <V : ViewGroup> initADBarHeight(viewGroup: V, isHasAds: Boolean) {
        if (isHasAds) {
            viewGroup.layoutParams.let {
                // The height comes from the SDK's bannerHeight, and assigning layoutParams back
                // makes the view lay itself out again.
                it.height = ads.bannerHeight
                viewGroup.layoutParams = it
            }
            viewGroup.visibility = View.VISIBLE
        } else {
            viewGroup.visibility = View.GONE
        }
    }

    private val mAdLoadSuccessList = ArrayList<ADLoadSuccessListener>()
    fun addLoadSuccessListener(adLoadSuccessListener: ADLoadSuccessListener){
        // Duplicates are ignored, so each listener gets a load event only once.
        if(mAdLoadSuccessList.contains(adLoadSuccessListener)){
            return
        }
        mAdLoadSuccessList.add(adLoadSuccessListener)
    }

    fun removeLoadSuccessListener(adLoadSuccessListener: ADLoadSuccessListener){
        if(!mAdLoadSuccessList.contains(adLoadSuccessListener)){
            return
        }
        mAdLoadSuccessList.remove(adLoadSuccessListener)
    }

    /**
     * 广告初始化
     */
    fun initAdListener() {
        ads.setAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad)  {
                super.onAdLoaded(ad)
               // Listeners are notified in the order they were added.
               for(listener in mAdLoadSuccessList){
                    listener.onAdLoadSuccess(ad)
                }
            }
            override fun onAdShown(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onAdRewarded(ad: Ad) {
            }

            override fun onAdClosed(ad: Ad) {
                // Only video, interstitial and splash closes restart the interstitial cooldown;
                // banner closes leave it alone.
                if(ad.type == AdType.VIDEO || ad.type == AdType.INTERSTITIAL || ad.type == AdType.SPLASH){
                    resetInterstitialTime()
                }
            }
        })
    }

    /**
     * 0 means no full-screen ad has closed yet in this process, and both cooldown checks treat
     * that as ready.
     */
    private var showInterstitialTime = 0L

    fun isShowBlockInterstitial(): Boolean {
        var timeIntervals = getIntParameter(KEY_INTERSTITIAL_AD)

        // The online value is in seconds, and 0 or missing means the 30000 ms default; "45" gives
        // 45000 ms.
        timeIntervals = if (timeIntervals == 0) 30000 else timeIntervals * 1000

        // abs() counts a backward clock change as elapsed time as well.
        return Math.abs(System.currentTimeMillis() - showInterstitialTime) > timeIntervals || showInterstitialTime == 0L
    }

    /**
     * Computes the same result as isShowBlockInterstitial.
     */
    fun canShowInterstitial(): Boolean {
        var timeIntervals = getIntParameter(KEY_INTERSTITIAL_AD)

        timeIntervals = if (timeIntervals == 0) 30000 else timeIntervals * 1000

        //距离上次展示已超过冷却时间
        return Math.abs(System.currentTimeMillis() - showInterstitialTime) > timeIntervals || showInterstitialTime == 0L
    }

    fun resetInterstitialTime() {
        // Called from onAdClosed to mark the start of the next cooldown.
        showInterstitialTime = System.currentTimeMillis()
    }
}
