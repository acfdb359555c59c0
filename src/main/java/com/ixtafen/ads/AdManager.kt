/*
 * Builds every ad slot from configured parameters and answers the host's "has ad" and "show ad"
 * requests for each ad type. init reads an extra-feature mode from preferences. applyLoadConfig
 * then reads remote flags or eCPM layers for that mode. initAds runs either at once or after 800
 * ms: it builds a layered revenue listener chain, creates a primary and an optional secondary slot
 * per type, and posts loadAllAds to the main executor. hasAd and showAd pick between paired slots
 * and may let an interstitial stand in for a rewarded video. Banner requests made before
 * initialization are remembered and replayed once loading starts.
 */
package com.ixtafen.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.os.Handler
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONArray
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The singleton keeps Activity-bound ad wrappers for the life of the process, hence the suppressed
 * lint warnings.
 */
@SuppressLint("StaticFieldLeak", "VisibleForTests")
object AdManager: AdsComponent {

    /**
     * Only hasAd(VIDEO) writes this: it is reset at the start of each such call and set when a
     * higher-priority interstitial will replace the video; showAd leaves it alone.
     */
    var videoReplacedByInterstitial = false
        private set
    /**
     * Ensures init runs once. A later call with a different activity is ignored, so the first
     * activity's slots stay in use.
     */
    @Volatile
    var initStarted = false
    /**
     * Set at the end of initAds, right after loadAllAds is posted. hasAd and showAd can therefore
     * run before any load has started and just find nothing available.
     */
    @Volatile
    var initialized = false
    /**
     * Set by hasAd(VIDEO) when the video is not ready and an available interstitial is reported as
     * a fallback.
     */
    var videoFallbackUsed = false
        private set
    @Volatile
    private var bannerPendingShow = false
    private var primaryVideoAd: MaxRewardedVideo? = null
    /**
     * This flag and the two below are written only in the "doubleLoadAd" mode of applyLoadConfig.
     * In any other mode they stay false, so no interstitial ever replaces a video.
     */
    @Volatile
    private var doubleLoadAd = false
    @Volatile
    private var highValueInterstitialReplaceVideo = false
    @Volatile
    private var interstitialReplaceNotFillVideo = false
    /**
     * Keeps the last requested gravity so that a pending banner can be shown with it once loading
     * starts.
     */
    @Volatile
    private var bannerGravity: Int = Gravity.BOTTOM
    /**
     * Loaded once in init from ads preferences; selects the "doubleLoadAd" or "ecpmLayers" branch
     * of applyLoadConfig.
     */
    private var extraFeature: String? = null
    private var splashAd: MaxSplashAd? = null
    private var admobSplashAd: AppOpenAdLoader? = null
    private var bannerAd: BannerAdLoader2? = null
    private var secondaryVideoAd: MaxRewardedVideo? = null
    private var primaryInterstitialAd: MaxInterstitialWrapper? = null
    private var secondaryInterstitialAd: MaxInterstitialWrapper? = null
    private var nativeAd: MaxNativeAdWrapper? = null
    private var hotSplashAd: HotSplashAd? = null
    /**
     * Default of 56 dp in pixels using the system density, e.g. density 3.0 gives 168. initAds
     * replaces it with the adaptive banner height.
     */
    override var bannerHeight: Int = (Resources.getSystem().displayMetrics.density * 56).toInt()
        private set
    /**
     * Pairs of (eCPM, ad unit id). addIfAbsent keeps applyLoadConfig from duplicating pairs when
     * it runs a second time, after the SDK becomes ready.
     */
    private val videoEcpmLayers = CopyOnWriteArrayList<Pair<Double, String>>()
    private val interstitialEcpmLayers = CopyOnWriteArrayList<Pair<Double, String>>()
    private val disabledAdTypes = mutableSetOf<AdType>()
    /**
     * Stays the innermost target of every listener chain, so setAdListener can swap the host
     * listener before or after the chain is built.
     */
    private val adListenerHolder = AdListenerDelegate()

    /**
     * While true, checkSplashTimeout shows nothing unless it is called with
     * isSplashShownAfterOnStop set to true, which clears this flag.
     */
    var splashTimeoutArmed = true
    /**
     * When true, the deferred applyLoadConfig(true) that would run once the SDK is ready is
     * skipped.
     */
    var isSplashDisabled = false

    private fun initAds(activity: Activity) {
        // The adaptive height is in dp and is multiplied by density to get pixels, e.g. 50 dp at
        // density 2.75 gives 137 after truncation.
        bannerHeight = (MaxAdFormat.BANNER.getAdaptiveSize(activity).height * activity.resources.displayMetrics.density).toInt()
        var hasFirebase = false
        // hasFirebase becomes true only if this block completes, so a missing Firebase class
        // leaves all Firebase revenue wrappers out.
        runWithFallback {
            hasFirebase = FirebaseAnalytics::class.java.name.isNotEmpty()
        }
        // Each wrapper below wraps the previous listener, so the last one added is outermost and
        // events pass inward toward adListenerHolder.
        var listener: WrapAdListener = LoggingAdListener(adListenerHolder)
        // Comma-separated opt-out list, lowercased and matched exactly without trimming, e.g.
        // "Adjust,aro" becomes ["adjust", "aro"].
        val excludeRevenue = mutableListOf<String>().apply {
            val list = getParam("sdkX_ads_revenue_not_track")?.takeIf { it.isValidValue() }
                ?.lowercase()
            list?.let { addAll(it.split(",")) }
        }

        if (hasFirebase) {
            // Each triple (source, event name, rate) becomes its own wrapper layer, so all six are
            // stacked unless the "taichi" opt-out is set.
            val defaultRevenues = listOf(
                Triple("total", "Total_Ads_Revenue_01", .1F),
                Triple("total001", "Total_Ads_Revenue_001", .01F),
                Triple("total005", "Total_Ads_Revenue_005", .05F),
                Triple("total02", "Total_Ads_Revenue_02", .2F),
                Triple("total03", "Total_Ads_Revenue_03", .3F),
                Triple("total05", "Total_Ads_Revenue_05", .5F),
            )
            val firebase = FirebaseAnalytics.getInstance(activity)
            if (!excludeRevenue.contains("taichi")) {
                defaultRevenues.forEach { (source, eventName, rate) ->
                    listener = RevenueTrackingListener(listener, activity, firebase, source, eventName, rate)
                }
            }
            if (!excludeRevenue.contains("aro")) {
                listener = FirebaseRevenueListener(listener, firebase)
            }
        }
        // The Adjust layer needs both no opt-out and a valid sdkX_adjustId parameter.
        if (!excludeRevenue.contains("adjust") && getParam("sdkX_adjustId").isValidValue()) {
            listener = AdjustRevenueListener(listener)
        }

        // Amazon is set up only when both the app id and the banner id are valid. If the block
        // fails, the fallback lambda clears amazonBannerId, so the banner loader gets no Amazon
        // id.
        val amazonAppId = getParam("sdkX_amazon_appId").takeIf { it.isValidValue() }
        var amazonBannerId = getParam("sdkX_amazon_bannerId").takeIf { it.isValidValue() }
        val amazonBannerId2 = getParam("sdkX_amazon_bannerId2").takeIf { it.isValidValue() }
        var amazonTabletMode = false
        if (amazonAppId != null && amazonBannerId != null) {
            runWithFallback({ amazonBannerId = null}) {
                if (isTestMode()) {
                    AdRegistration.enableTesting(true)
                    AdRegistration.enableLogging(true)
                }
                AdRegistration.getInstance(amazonAppId, activity)
                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)

                // On tablets the second banner id replaces the first when it is given, and tablet
                // mode is passed on to BannerAdLoader2.
                if (AppLovinSdkUtils.isTablet(activity) && !amazonBannerId2.isNullOrEmpty()) {
                    amazonTabletMode = true
                    amazonBannerId = amazonBannerId2
                }
            }
        }

        // The primary video slot always uses sdkX_videoId. The secondary reuses the same id with
        // the eCPM layers when layers exist; it is not loaded here but in loadAllAds.
        val videoId = getParam("sdkX_videoId")
        if (videoId.isValidValue() && !disabledAdTypes.contains(AdType.VIDEO)) {
            primaryVideoAd = MaxRewardedVideo(activity, videoId, listener)
            if (videoEcpmLayers.isNotEmpty()) {
                secondaryVideoAd = MaxRewardedVideo(activity, videoId, listener, videoEcpmLayers)
            }
        }
        // sdkX_videoId2 is considered only when no layers were parsed and double loading is
        // enabled, so layers take precedence over a second id.
        if (videoEcpmLayers.isEmpty()) {
            val videoId2 = getParam("sdkX_videoId2")
            if (videoId2.isValidValue() && !disabledAdTypes.contains(AdType.VIDEO) && doubleLoadAd) {
                secondaryVideoAd = MaxRewardedVideo(activity, videoId2, listener)
            }
        }

        // Interstitial slots follow the same primary and secondary rules as video, using the
        // interstitial ids and layers.
        val interstitialId = getParam("sdkX_interstitialId")
        if (interstitialId.isValidValue() && !disabledAdTypes.contains(AdType.INTERSTITIAL)) {
            primaryInterstitialAd = MaxInterstitialWrapper(activity, interstitialId, listener)
            if (interstitialEcpmLayers.isNotEmpty()) {
                secondaryInterstitialAd = MaxInterstitialWrapper(activity, interstitialId, listener, interstitialEcpmLayers)
            }
        }
        if (interstitialEcpmLayers.isEmpty()) {
            val interstitialId2 = getParam("sdkX_interstitialId2")
            if (interstitialId2.isValidValue() && !disabledAdTypes.contains(AdType.INTERSTITIAL) && doubleLoadAd) {
                secondaryInterstitialAd = MaxInterstitialWrapper(activity, interstitialId2, listener)
            }
        }

        val bannerId = getParam("sdkX_bannerId")
        if (bannerId.isValidValue() && !disabledAdTypes.contains(AdType.BANNER)) {
            bannerAd = BannerAdLoader2(activity, bannerId, amazonBannerId, amazonTabletMode, listener)
        }

        // A MAX splash takes precedence. The hot splash and the app-open loader are created only
        // when it is absent, and both may exist together. The app-open loader starts loading at
        // once.
        if (!disabledAdTypes.contains(AdType.SPLASH)) {
            getParam("sdkX_splashId").takeIf { it.isValidValue() }?.let {
                splashAd = MaxSplashAd(activity, it, listener)
            }
            if (splashAd == null) {
                getParam("sdkX_hotInterstitialId").takeIf { it.isValidValue() }?.let {
                    hotSplashAd = HotSplashAd(activity, it, listener)
                }
                getParam("sdkX_admob_splashId").takeIf { it.isValidValue() }?.let {
                    admobSplashAd = AppOpenAdLoader(activity, it, listener).also { ad -> ad.load() }
                }
            }
        }

        // The native wrapper loads immediately, whereas video, interstitial and banner slots wait
        // for loadAllAds.
        val nativeId = getParam("sdkX_nativeId")
        if (nativeId.isValidValue() && !disabledAdTypes.contains(AdType.NATIVE)) {
            MaxNativeAdWrapper(activity, nativeId, listener).also {
                it.load()
                nativeAd = it
            }
        }

        // Loading is posted to the main executor, so it starts only after initAds has returned and
        // initialized is true.
        ContextCompat.getMainExecutor(activity).execute {
            loadAllAds()
        }
        initialized = true
    }

    /**
     * Removing the process lifecycle observers stops the splash wrappers from reacting to app
     * foreground changes. admobSplashAd is not touched here.
     */
    private fun clearSplashAds() {
        splashAd?.let {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(it)
        }
        splashAd = null
        hotSplashAd?.let {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(it)
        }
        hotSplashAd = null
    }

    /**
     * Loads both slots of each pair, refreshes the banner, then replays a banner show requested
     * before initialization, using the stored gravity.
     */
    private fun loadAllAds() {
        primaryVideoAd?.load()
        secondaryVideoAd?.load()
        primaryInterstitialAd?.load()
        secondaryInterstitialAd?.load()
        bannerAd?.refreshAd()
        if (bannerPendingShow) {
            bannerPendingShow = false
            bannerAd?.setGravity(bannerGravity)
        }
    }

    /**
     * Sets up either double loading or eCPM layering. When fromDelayed is true (the SDK became
     * ready after startup), it also creates any missing secondary slot by copying the primary. If
     * the primary is null, the secondary stays null.
     */
    private fun Activity.applyLoadConfig(fromDelayed: Boolean = false) {
        if (extraFeature == "doubleLoadAd") {
            // Remote defaults when a value is absent: double loading off, both
            // interstitial-for-video replacements on.
            doubleLoadAd = getRemoteBoolean("isDoubleLoadAd") ?: false
            highValueInterstitialReplaceVideo = getRemoteBoolean("isHighValueInterstitialReplaceVideo") ?: true
            interstitialReplaceNotFillVideo = getRemoteBoolean("isInterstitialReplaceNotFillVideo") ?: true
            if (fromDelayed && doubleLoadAd) {
                val videoId2 = getParam("sdkX_videoId2")
                if (secondaryVideoAd == null && videoId2.isValidValue()) {
                    secondaryVideoAd = primaryVideoAd?.copyWithAdUnitId(videoId2)?.also { it.load() }
                }
                val interstitialId2 = getParam("sdkX_interstitialId2")
                if (secondaryInterstitialAd == null && interstitialId2.isValidValue()) {
                    secondaryInterstitialAd = primaryInterstitialAd?.withAdUnitId(interstitialId2)?.also { it.load() }
                }
            }
        } else if (extraFeature == "ecpmLayers") {
            // Each array entry has the form "ecpm:adUnitId", e.g. ["1.5:abc"] gives Pair(1.5,
            // "abc"). A malformed entry aborts the block, and pairs added before it stay in the
            // list.
            var layerConfig: String? = AdsSdkComponent.fetchRemoteConfigValue("videoEcpmLayers")
            val excludedAdUnitIds = mutableListOf<String>()
            val excludedAdFormats = mutableListOf<MaxAdFormat>()
            if (!layerConfig.isNullOrEmpty()) {
                runWithFallback {
                    val layers = JSONArray(layerConfig)
                    for (i in 0 until layers.length()) {
                        val layer = layers.getString(i).split(":")
                        val pair = Pair(layer[0].trim().toDouble(), layer[1].trim())
                        videoEcpmLayers.addIfAbsent(pair)
                        excludedAdUnitIds.add(pair.second)
                    }
                    // When any layer exists, the layered unit ids and the primary id are excluded
                    // from b2b loading, and auto retry is turned off for the rewarded format.
                    if (layers.length() > 0) {
                        getParam("sdkX_videoId").takeIf { it.isValidValue() }?.let {
                            excludedAdUnitIds.add(it)
                        }
                        excludedAdFormats.add(MaxAdFormat.REWARDED)
                    }
                }
            }
            layerConfig = AdsSdkComponent.fetchRemoteConfigValue("interstitialEcpmLayers")
            if (!layerConfig.isNullOrEmpty()) {
                runWithFallback {
                    val layers = JSONArray(layerConfig)
                    for (i in 0 until layers.length()) {
                        val layer = layers.getString(i).split(":")
                        val pair = Pair(layer[0].trim().toDouble(), layer[1].trim())
                        interstitialEcpmLayers.addIfAbsent(pair)
                        excludedAdUnitIds.add(pair.second)
                    }
                    if (layers.length() > 0) {
                        getParam("sdkX_interstitialId").takeIf { it.isValidValue() }?.let {
                            excludedAdUnitIds.add(it)
                        }
                        excludedAdFormats.add(MaxAdFormat.INTERSTITIAL)
                    }
                }
            }

            // Both exclusion lists are rebuilt on every call and sent to AppLovin as comma-joined
            // extra parameters, e.g. "id1,id2".
            val settings = AppLovinSdk.getInstance(this).settings
            if (excludedAdUnitIds.isNotEmpty()) {
                settings.setExtraParameter("disable_b2b_ad_unit_ids", excludedAdUnitIds.joinToString(","))
            }
            if (excludedAdFormats.isNotEmpty()) {
                settings.setExtraParameter("disable_auto_retry_ad_formats", excludedAdFormats.joinToString(",") { it.label })
            }

            if (fromDelayed) {
                if (secondaryVideoAd == null) {
                    if (videoEcpmLayers.isNotEmpty()) {
                        secondaryVideoAd = primaryVideoAd?.copyWithAdUnitId(list = videoEcpmLayers)?.also { it.load() }
                    }
                }
                if (secondaryInterstitialAd == null) {
                    if (interstitialEcpmLayers.isNotEmpty()) {
                        secondaryInterstitialAd = primaryInterstitialAd?.withAdUnitId(fallbacks = interstitialEcpmLayers)?.also { it.load() }
                    }
                }
            }
        }
    }

    /**
     * Returns true only if the SDK is already ready; the first applyLoadConfig call then suffices.
     * Otherwise it registers a second, deferred call and returns false.
     */
    private fun initIfConfigured(activity: Activity): Boolean {
        activity.applyLoadConfig()

        if (AdsSdkComponent.sdkReady) return true

        AdsSdkComponent.runWhenSdkReady {
            if (!isSplashDisabled) activity.applyLoadConfig(true)
        }
        return false
    }

    /**
     * 初始化广告；配置未就绪且有额外功能时，延迟 800ms 再创建广告。
     */
    fun init(activity: Activity) {
        // The 800 ms delay applies only when the SDK is not ready and an extra-feature mode is
        // set. This gives the deferred config a chance to fill layers before slots are created.
        if (initStarted) return
        initStarted = true
        extraFeature = getAdsPreferences(activity).getString("sdkx_extra_feature", null)

        if (!initIfConfigured(activity) && !extraFeature.isNullOrEmpty()) {
            val handler = Handler(activity.mainLooper)
            handler.postDelayed({ initAds(activity) }, 800L)
        } else {
            initAds(activity)
        }
    }

    /**
     * 开屏展示检查：已就绪则展示；[isSplashShownAfterOnStop] 为 true 时先解除等待，未就绪则延迟 3 秒再处理。
     */
    fun checkSplashTimeout(isSplashShownAfterOnStop: Boolean) {
        // The MAX splash is preferred. Its let block returns Unit, so the app-open branch runs
        // only when splashAd is null. If the timeout is still armed and the call is not after
        // onStop, nothing happens.
        if (disabledAdTypes.contains(AdType.SPLASH)) return
        splashAd?.let { ad ->
            if (isSplashShownAfterOnStop) splashTimeoutArmed = false
            if (!splashTimeoutArmed) {
                if (ad.isAvailable()) ad.show() else if (isSplashShownAfterOnStop) ad.showAfterDelay(3000L)
            }
        } ?: admobSplashAd?.let { ad ->
            if (isSplashShownAfterOnStop) splashTimeoutArmed = false
            if (!splashTimeoutArmed) {
                if (ad.isAvailable()) ad.show() else if (isSplashShownAfterOnStop) ad.setExpiry(3000L)
            }
        }
    }

    /**
     * Disabling is permanent. A null type disables every type. Only splash disabling releases
     * wrappers; other types keep their slots but are blocked by hasAd and showAd.
     */
    override fun disableAd(type: AdType?) {
        if (type == null) {
            AdType.values().forEach { disabledAdTypes.add(it) }
            clearSplashAds()
        } else {
            disabledAdTypes.add(type)
            if (type == AdType.SPLASH) {
                clearSplashAds()
            }
        }
    }

    /**
     * For VIDEO, the checks run in order: a higher-priority interstitial first, then an
     * interstitial fallback when the video has not filled, then plain video readiness.
     */
    override fun hasAd(type: AdType): Boolean {
        if (!initialized || disabledAdTypes.contains(type)) return false
        return when(type) {
            // 视频未就绪或插屏优先级更高时，可用插屏代替视频
            AdType.VIDEO -> {
                videoReplacedByInterstitial = false
                videoFallbackUsed = false
                val v = PrioritizedAdSlot.selector.pick(primaryVideoAd, secondaryVideoAd)
                val videoReady = v?.isAvailable() ?: false
                if (highValueInterstitialReplaceVideo) {
                    val videoSlot = PrioritizedAdSlot.selector.pick(primaryVideoAd, secondaryVideoAd)
                    val iSlot = PrioritizedAdSlot.selector.pick(
                        primaryInterstitialAd,
                        secondaryInterstitialAd
                    ) as MaxInterstitialWrapper?
                    if (iSlot != null && videoSlot != null && iSlot.comparePriority(videoSlot) > 0) {
                        videoReplacedByInterstitial = true
                        return true
                    }
                }
                // Example: with the not-fill replacement on, a video that is not ready and an
                // available interstitial, the result is true and videoFallbackUsed is set.
                if (interstitialReplaceNotFillVideo && !videoReady) {
                    val i = PrioritizedAdSlot.selector.pick(
                        primaryInterstitialAd,
                        secondaryInterstitialAd
                    )?.isAvailable() ?: false
                    if (i) videoFallbackUsed = true
                    return i
                }
                videoReady
            }
            AdType.INTERSTITIAL -> {
                // The primary interstitial is used whenever it exists, without the selector that
                // showAd uses.
                val i = primaryInterstitialAd ?: secondaryInterstitialAd ?: return false
                i.isAvailable()
            }
            AdType.BANNER -> {
                bannerAd?.isAvailable() ?: false
            }
            // isAvailable returns a non-null value whenever splashAd exists, so the app-open
            // loader is asked only when there is no MAX splash.
            AdType.SPLASH -> splashAd?.isAvailable() ?: admobSplashAd?.isAvailable() ?: false
            AdType.NATIVE -> nativeAd?.isAvailable() ?: false
            else -> false
        }
    }

    /**
     * Clears the pending flag, so a hide before initialization cancels an earlier pre-init show.
     */
    override fun hideBanner() {
        if (initialized) {
            bannerAd?.hide()
        }
        bannerPendingShow = false
    }

    override fun hideNative() {
        nativeAd?.hide()
    }

    override fun setAdListener(adListener: AdListener) {
        adListenerHolder.setDelegate(adListener)
    }

    /**
     * A disabled type fails at once through the callback. Before initialization, no callback is
     * invoked at all, and only a banner request is remembered.
     */
    override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
        if (disabledAdTypes.contains(type)) {
            callback?.invoke(AdResult.FAIL)
            return
        }
        if (!initialized) {
            if (type == AdType.BANNER) bannerPendingShow = true
            return
        }
        // Video selection follows the same order as hasAd. A substituting interstitial is marked
        // rewarded before it is returned in place of the video.
        val wrapper: PrioritizedAdSlot? = when (type) {
            AdType.VIDEO -> {
                val videoSlot = PrioritizedAdSlot.selector.pick(primaryVideoAd, secondaryVideoAd)
                val iSlot = if (highValueInterstitialReplaceVideo) {
                    PrioritizedAdSlot.selector.pick(
                        primaryInterstitialAd,
                        secondaryInterstitialAd
                    ) as MaxInterstitialWrapper?
                } else null
                if (iSlot != null && videoSlot != null && iSlot.comparePriority(videoSlot) > 0) {
                    iSlot.rewarded = true
                    iSlot
                } else if (interstitialReplaceNotFillVideo && videoSlot?.isAvailable() != true) {
                    val fallback = PrioritizedAdSlot.selector.pick(
                        primaryInterstitialAd,
                        secondaryInterstitialAd
                    ) as MaxInterstitialWrapper?
                    fallback?.rewarded = true
                    fallback
                } else videoSlot
            }

            AdType.INTERSTITIAL -> PrioritizedAdSlot.selector.pick(primaryInterstitialAd, secondaryInterstitialAd)
            AdType.BANNER -> bannerAd
            AdType.SPLASH -> splashAd ?: admobSplashAd
            AdType.NATIVE -> nativeAd
            else -> null
        }
        // A type with no slot, or no fallback interstitial, reports FAIL instead of showing.
        if (wrapper == null) {
            callback?.invoke(AdResult.FAIL)
        } else {
            wrapper.show(callback)
        }
    }

    /**
     * The gravity is stored even before initialization, so the replay in loadAllAds uses the
     * latest value.
     */
    override fun showBanner(gravity: Int) {
        bannerGravity = gravity
        if (initialized) {
            bannerAd?.setGravity(gravity)
        } else {
            bannerPendingShow = true
        }
    }

    override fun showDebugger(activity: Activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }

    override fun showNative(params: NativeAdParams) {
        nativeAd?.renderAd(params)
    }

    override fun skipSplashAdOnce() {
        setSkipNextSplash(true)
    }

}
