/*
 * Holds the SDK's process-wide state: debug flags read from system properties, the network flag
 * and its listeners, a parameter map filled from string resources, and a stored unique id. It also
 * sets up Adjust, Umeng and YFDataAgent, shows the policy dialogs and forwards consent.
 * loadSdkParams must run before the init functions, because they read settings only through
 * getParam. An Adjust attribution that arrives before YFDataAgent is ready is kept, then replayed
 * when that agent reports success.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.PrivacyDialog
import com.ixtafen.sdkx.EventEndPoint
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import kotlin.concurrent.thread

/**
 * This is set only by the activity callbacks in initSdkServices. Reading it before any accepted
 * activity has been seen throws UninitializedPropertyAccessException.
 */
internal lateinit var currentActivity: Activity
private var lastAttribution: AdjustAttribution? = null
private var skipNextSplash = false
private var yfInitialized = false
/**
 * This is read once, when the file's properties are initialised. isSystemPropertyEnabled accepts
 * "1", "true" or "on" in any case.
 */
private var testMode = isSystemPropertyEnabled("debug.sdkx.test") || isSystemPropertyEnabled("debug.ixtafen.test")
private var logEnabled = isSystemPropertyEnabled("debug.sdkx.log") || isSystemPropertyEnabled("debug.ixtafen.log")
/**
 * This starts as true, so the executor runs commands at once until registerNetworkCallback or
 * NetworkReceiver reports otherwise.
 */
private var networkConnected = true
/**
 * Listeners are called from network callback threads while others may be added, which the
 * copy-on-write list tolerates.
 */
private val networkListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()
/**
 * Top-level properties initialise in declaration order. PendingExecutor's constructor adds to
 * networkListeners, so this line must stay below that list.
 */
private val executor: Executor = PendingExecutor()

private val sdkParams = mutableMapOf<String, String>()
/**
 * This stays empty until initUniqueId has either read the stored id or received the Adjust
 * callback.
 */
private var uniqueId = ""
/**
 * This is compared with AdsSdkComponent.getChannel() alongside "Google Play" to decide on overseas
 * policy handling.
 */
private var channel = "oversea"

fun isTestMode() = testMode

fun isLogEnabled() = logEnabled

fun isSkipNextSplash() = skipNextSplash

fun isYfInitialized() = yfInitialized

//APP 网络状态判断
internal fun isNetworkConnected() = networkConnected

fun setNetworkConnected(b: Boolean) {
    networkConnected = b
}

fun addNetworkListener(listener: (Boolean) -> Unit) {
    networkListeners.add(listener)
}

internal fun getNetworkListenersList() = networkListeners

internal fun getExecutor() = executor

internal fun setSkipNextSplash(b: Boolean) {
    skipNextSplash = b
}

internal fun setYfInitialized(b: Boolean) {
    yfInitialized = b
}

internal fun setChannel(s: String) {
    channel = s
}

fun getUniqueId() = uniqueId

/**
 * On first run it asks Adjust for its adid asynchronously and uses a random UUID if the adid is
 * null or empty. It then reports the id to YF and stores it. Later runs read the stored value.
 */
private fun initUniqueId(context: Context) {
    val prefs = getAdsPreferences(context)
    if (!prefs.contains("sdkx_uniqueId")) {
        Adjust.getAdid {
            logInfo("adjust adid $it")
            uniqueId = if (it.isNullOrEmpty()) {
                UUID.randomUUID().toString()
            } else {
                it
            }
            AdsSdkComponent.setUserProperty(EventEndPoint.YF, "adjust_id", uniqueId)
            prefs.edit {
                putString("sdkx_uniqueId", uniqueId)
            }
        }
    } else {
        // The contains check above means the key is present here.
        uniqueId = prefs.getString("sdkx_uniqueId", "")!!
    }
}

fun logInfo(msg: String, canPrint: Boolean = false) {
    if (logEnabled || canPrint) {
        Log.i("SdkX", msg)
    }
}

fun logError(msg: String, canPrint: Boolean = false) {
    if (logEnabled || canPrint) {
        Log.e("SdkX", msg)
    }
}

/**
 * Calls android.os.SystemProperties.get by reflection. Any exception is printed and yields "".
 */
internal fun getSystemProperty(key: String): String {
    return try {
        val c = Class.forName("android.os.SystemProperties")
        val get = c.getMethod("get", String::class.java)
        get.invoke(null, key).toString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

private fun isSystemPropertyEnabled(name: String): Boolean {
    // For example, "TRUE" lowercases to "true" and counts as enabled, while "yes" or "" do not.
    return getSystemProperty(name).lowercase() in listOf("1", "true", "on")
}

fun putParam(key: String, value: String) {
    sdkParams[key] = value
}

/**
 * A key that has not been loaded reads as "".
 */
fun getParam(name: String) = sdkParams[name] ?: ""

/**
 * Both "" and the placeholder "dummy" count as not configured.
 */
fun String.isValidValue(): Boolean {
    return isNotEmpty() && this != "dummy"
}

fun String.isInvalid(): Boolean {
    return !isValidValue()
}

/**
 * Catches any Throwable, including Errors, then prints it, logs its message and runs the fallback.
 * An exception thrown by the fallback itself propagates.
 */
fun runWithFallback(fallback: () -> Unit = {}, action: () -> Unit) {
    try {
        action()
    } catch (e: Throwable) {
        e.printStackTrace()
        logInfo(e.message.toString())
        fallback()
    }
}

/**
 * Copies every listed resource key into sdkParams, then fills in sdkX_single_activity if it is
 * unset, and finally observes the process lifecycle.
 */
internal fun loadSdkParams(context: Context) {
    val key = ("sdkX_videoId,sdkX_interstitialId,sdkX_bannerId,sdkX_splashId,sdkX_nativeId," +
            "sdkX_appId,sdkX_appKey,sdkX_appSecret,sdkX_adLtvKey,sdkX_mediaId,sdkX_admobId,sdkX_facebookId," +
            "sdkX_umengId,sdkX_umengPushSecret,sdkX_adjustId,sdkX_easId," +
            "sdkX_splashDesc,sdkX_splashTitle," +
            "sdkX_videoBizId,sdkX_interstitialBizId,sdkX_bannerBizId,sdkX_splashBizId," +
            "sdkX_amazon_appId,sdkX_amazon_bannerId,sdkX_amazon_bannerId2," +
            "sdkX_hotInterstitialId,sdkX_admob_splashId," +
            "sdkX_mintegral_appId,sdkX_mintegral_appKey," +
            "sdkX_pangle_appId,sdkX_ixtafen_app_id,sdkX_account," +
            "sdkX_custom_account,sdkX_custom_email,sdkX_single_activity," +
            "sdkX_policy_checkbox," +
            "sdkX_initAdUnitIds,sdkX_anti_addiction,sdkX_max_cmp," +
            "sdkX_policy_url,sdkX_terms_url,sdkX_ads_revenue_not_track," +
            "sdkX_adjustTracker,sdkX_check_app_update," +
            "sdkX_facebookToken,sdkX_ixtafen_app_secret," +
            "sdkX_videoId2,sdkX_interstitialId2").split(",")
    val resources = ResourceStrings(context)
    key.forEach {
        putParam(it, resources.getString(it))
    }
    //单Activity
    val singleActivity = sdkParams["sdkX_single_activity"]!!
    // Detects a game engine from whether a class exists. Class.forName throws inside
    // runWithFallback for a missing class, which leaves result false. The first class found stops
    // the loop, so a Unity app stores "true".
    if (singleActivity.isInvalid()) {
        val names = listOf(
            "com.unity3d.player.UnityPlayer",
            "org.cocos2dx.lib.Cocos2dxActivity",
            "org.egret.egretnativeandroid.EgretNativeAndroid",
        )
        var result = false
        for (name in names) {
            runWithFallback {
                Class.forName(name)
                result = true
            }
            if (result) {
                break
            }
        }
        putParam("sdkX_single_activity", result.toString())
    }

    observeAppLifecycle(context)
}

/**
 * Seeds the flag from the active network, then tracks every available network. The flag becomes
 * false only when the last one is lost: with Wi-Fi and cellular both up, losing Wi-Fi keeps it
 * true.
 */
internal fun registerNetworkCallback(context: Context) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    networkConnected = connectivityManager.activeNetworkInfo?.isConnected == true

    val request = NetworkRequest.Builder().build()
    connectivityManager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
        private val availableNetworks = mutableSetOf<Network>()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            availableNetworks.add(network)
            networkConnected = true
            // Each newly available network notifies listeners, which also drains PendingExecutor's
            // queue.
            networkListeners.forEach { it(true) }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            availableNetworks.remove(network)
            if (availableNetworks.isEmpty()) {
                networkConnected = false
                networkListeners.forEach { it(false) }
            }
        }
    })
}

/**
 * Grants the policy result and initialises Umeng on a background thread. A missing push secret is
 * passed as null.
 */
fun initUmeng(context: Context) {
    if (getParam("sdkX_umengId").isValidValue()) {
        thread {
            UMConfigure.submitPolicyGrantResult(context, true)
            val pushSecret = getParam("sdkX_umengPushSecret").takeIf { it.isValidValue() }
            UMConfigure.init(context, getParam("sdkX_umengId"), AdsSdkComponent.getChannel(), 1, pushSecret)
        }
    }
}

/**
 * The steps run in this order: unique id, optional IMEI/OAID reading plus auto-updating remote
 * config, Umeng pre-init, activity tracking, then the YF agent.
 */
internal fun initSdkServices(context: Application, initImeiOaid: Boolean, initLifecycle: Boolean, initYFAgent: Boolean) {
    initUniqueId(context)
    if (initImeiOaid) {
        AdjustImei.readImei()
        AdjustOaid.readOaid()
        UMRemoteConfig.getInstance().setConfigSettings(
            RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(true).build()
        )
    }
    getParam("sdkX_umengId").takeIf { it.isValidValue() }?.let { umengId ->
        UMConfigure.preInit(context, umengId, AdsSdkComponent.getChannel())
    }
    // Only a case-insensitive "true" disables tracking; any other value, including "", leaves
    // tracking enabled.
    if (initLifecycle && !java.lang.Boolean.parseBoolean(getParam("sdkX_single_activity"))) {
        context.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {

            // Records the activity only if its class name matches none of these prefixes. For
            // example, "com.google.android.gms.ads.AdActivity" is skipped, so currentActivity
            // keeps pointing at the app's own screen.
            private fun checkActivity(activity: Activity) {
                val name = activity.javaClass.name
                if (listOf(
                        "com.bytedance",
                        "com.mbridge",
                        "com.anythink",
                        "cn.com.chinatelecom",
                        "cn.m4399",
                        "com.kwad",
                        "com.qq",
                        "com.ss.android",
                        "com.tencent",
                        "com.huawei",
                        "com.baidu",
                        "com.google",
                        "com.android",
                        "com.applovin",
                        "com.chartboost",
                        "com.inmobi",
                        "com.facebook",
                        "com.vungle",
                        "com.smaato",
                        "com.adcolony",
                        "com.ironsource",
                        "com.fyber",
                        "com.unity3d",
                        "com.alxad",
                        "com.amazon",
                        "net.pubnative.lite",
                        "sg.bigo.ads",
                        "io.bidmachine",
                        "com.renlarix",
                    ).all { !name.startsWith(it) }) {
                    currentActivity = activity
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                checkActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                checkActivity(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                checkActivity(activity)
            }
        })
    }
    if (initYFAgent) {
        // When the manifest lacks APP_STORE meta-data, the YF agent gets a MetaInjectApplication
        // built around the application instead.
        val ctx = if (context.isMissingAppStore()) {
            MetaInjectApplication(context)
        } else {
            context
        }
        initYfDataAgent(ctx)
    }
}

private fun Context.isMissingAppStore(): Boolean {
    @Suppress("DEPRECATION")
    val metaData = packageManager
        .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        .metaData
    // Bundle.getString also returns null when APP_STORE holds a non-string value, so that case
    // counts as missing too.
    return metaData == null || metaData.getString("APP_STORE") == null
}

/**
 * Each set of callbacks is registered only when its service id is configured. This is called from
 * initAdjust.
 */
private fun registerLifecycleCallbacks(context: Application) {
    if (getParam("sdkX_adjustId").isValidValue()) {
        context.registerActivityLifecycleCallbacks(AdjustActivityCallbacks())
    }

    if (getParam("sdkX_umengId").isValidValue()) {
        context.registerActivityLifecycleCallbacks(AnalyticsLifecycleListener())
    }
}

private fun observeAppLifecycle(context: Context) {
    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver())
}

/**
 * 初始化Adjust服务
 */
internal fun initAdjust(context: Context, onAttributionCallback: ((AdjustAttribution) -> Unit)? = null) {
    // Uses the sandbox environment and verbose logging in test mode; a default tracker and a
    // Facebook app id are set only when valid.
    if (getParam("sdkX_adjustId").isValidValue()) {
        val config = AdjustConfig(
            context,
            getParam("sdkX_adjustId"),
            if (testMode) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        )
        if (testMode || logEnabled) {
            config.setLogLevel(LogLevel.VERBOSE)
        }
        getParam("sdkX_adjustTracker").takeIf { it.isValidValue() }?.let {
            config.setDefaultTracker(it)
        }
        config.setOnAttributionChangedListener { handleAttribution(onAttributionCallback, it) }
        val facebookId = getParam("sdkX_facebookId")
        if (facebookId.isValidValue()) {
            config.setFbAppId(facebookId)
        }
        Adjust.initSdk(config)
    }

    // This runs even without an Adjust id, because registerLifecycleCallbacks checks each id
    // itself.
    registerLifecycleCallbacks(context.applicationContext as Application)

    // Callbacks registered now cannot see a resume that already happened, so an already resumed
    // activity is forwarded here by hand.
    if (context is AppCompatActivity && context.lifecycle.currentState == Lifecycle.State.RESUMED) {
        onAppResumed(context)
    }
}

fun onAppResumed(context: Context) {
    if (getParam("sdkX_adjustId").isValidValue()) {
        Adjust.onResume()
    }

    if (getParam("sdkX_umengId").isValidValue()) {
        MobclickAgent.onResume(context)
    }
}

/**
 * The caller's callback always runs first. The tracker name goes to YF only once it is
 * initialised; before that, only the latest attribution is kept for onInitSuccess.
 */
private fun handleAttribution(onAttributionCallback: ((AdjustAttribution) -> Unit)?, attribution: AdjustAttribution) {
    onAttributionCallback?.invoke(attribution)
    if (yfInitialized) {
        if (!TextUtils.isEmpty(attribution.trackerName)) {
            AdsSdkComponent.setUserProperty(EventEndPoint.YF, "adjust_tracker_name", attribution.trackerName)
        }
    } else {
        lastAttribution = attribution
    }
}

internal fun getLastAttribution() = lastAttribution

/**
 * On success it marks YF initialised and replays any stored tracker name. It sets first_channel
 * and latest_channel once per install, guarded by hasSetChannel, and reports the signing hash on
 * every successful init.
 */
fun initYfDataAgent(context: Context) {
    if (logEnabled || testMode) {
        YFDataAgent.setLogSwitch(true)
    }
    YFDataAgent.init(context, object : AcquInitCallBack {
        override fun onInitFailed(errorMsg: String) {
            logError("YFDataAgent onInitFailed $errorMsg")
        }

        override fun onInitSuccess() {
            logInfo("YFDataAgent onInitSuccess")
            setYfInitialized(true)
            val attribution = getLastAttribution()
            if (attribution != null && !TextUtils.isEmpty(attribution.trackerName)) {
                AdsSdkComponent.setUserProperty(EventEndPoint.YF, "adjust_tracker_name", attribution.trackerName)
            }
            if (!getAdsPreferences(context).getBoolean("hasSetChannel", false)) {
                getAdsPreferences(context).edit {
                    putBoolean("hasSetChannel", true)
                }
                AdsSdkComponent.getChannel().let {
                    AdsSdkComponent.setUserProperty(EventEndPoint.YF, "first_channel", it)
                    AdsSdkComponent.setUserProperty(EventEndPoint.YF, "latest_channel", it)
                }
            }
            AdsSdkComponent.setUserProperty(EventEndPoint.YF, "sign_hash", getSignHash(context))
        }
    })
}

fun getSignHash(context: Context): String {
    return computeSignatureHash(context)
}

/**
 * Reads signatures the legacy way, and on Android P and later falls back to signingInfo when that
 * list is empty. Each one is SHA-1 hashed and Base64 encoded. The list is sorted and then joined
 * with spaces.
 */
private fun computeSignatureHash(context: Context): String {
    val list = mutableListOf<String>()
    try {
        var signatures: Array<Signature>? =
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures

        if ((signatures ?: emptyArray()).isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            signatures = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            ).signingInfo?.apkContentsSigners
        }

        for (signature in signatures ?: emptyArray()) {
            val md = MessageDigest.getInstance("SHA")
            md.update(signature.toByteArray())
            // Base64.DEFAULT ends its output with a newline, so each 20-byte digest becomes 28
            // characters plus "\n".
            list += Base64.encodeToString(md.digest(), Base64.DEFAULT)
        }
        list.sort()
    } catch (e: Exception) {
        // On an exception, whatever hashes were gathered so far are returned, possibly none.
        e.printStackTrace()
    }
    return list.joinToString(" ")
}

/**
 * 上报YFAgent服务自动事件
 */
internal fun scheduleAutoEvents(context: Context) {
    // sendAutoEvents sets this flag once it has reported, so the delayed report runs only until it
    // first succeeds for this preferences file.
    if (!getAdsPreferences(context).getBoolean("hasTrackAutoEvents2", false)) {
        Handler(Looper.getMainLooper()).postDelayed({
            sendAutoEvents(context)
        }, 500)
    }
}

/**
 * Returns the current flag and, when offline, shows the confirm dialog on the UI thread.
 */
fun checkNetwork(activity: Activity): Boolean {
    val connected = networkConnected
    if (!connected) {
        activity.runOnUiThread {
            EwPolicySDK.confirmBuilder(activity).show()
        }
    }
    return connected
}

internal fun PrivacyDialog.PrivacyDialogFragment.showForChannel(activity: Activity?) {
    //海外渠道隐私协议特殊处理
    val isYfChannel = getParam("sdkX_account").isValidValue() ||
            (getParam("sdkX_custom_account").isValidValue() &&
                    getParam("sdkX_custom_email").isValidValue())
    // For Google Play or the default channel, with an account configured, each URLSpan the dialog
    // passes in is swapped for a ClickableUrlSpan, so taps open the in-app policy instead.
    if (AdsSdkComponent.getChannel() in listOf("Google Play", channel) && isYfChannel) {
        //不允许直接点击跳转，弹出政策Dialog
        setInterceptor {
            ClickableUrlSpan(activity, it, it.url)
        }
    }
    show()
}

/**
 * Posts to the context's main executor, so callers such as ClickableUrlSpan can use it off the
 * main thread.
 */
fun postShowPolicyDialog(context: Context, isPolicy: Boolean) {
    ContextCompat.getMainExecutor(context).execute {
        showPolicyWebDialog(context, isPolicy)
    }
}

private fun showPolicyWebDialog(context: Context, isPolicy: Boolean) {
    val container = FrameLayout(context)
    // The "zhibo" channel gets a dialog themed by the style named ZhiboFullScreenDialog, looked up
    // by name. A lookup result of 0 falls back to the AppCompat no-action-bar theme.
    val dialog: AppCompatDialog = if (AdsSdkComponent.getChannel() == "zhibo") {
        val theme = context.resources.getIdentifier("ZhiboFullScreenDialog", "style", context.packageName)
        AppCompatDialog(context, if (theme != 0) theme else androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            .apply { setContentView(container) }
    } else {
        AlertDialog.Builder(context, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            .setView(container)
            .create()
    }
    val webView = WebView(context)
    val builder = EwPolicySDK.policyBuilder(context)
        .setPolicyType(if (isPolicy) 1 else 2)
    val isOversea = AdsSdkComponent.getChannel() in listOf("Google Play", channel)
    if (getParam("sdkX_account").isValidValue()) {
        // valueOf throws IllegalArgumentException when the configured name matches no
        // PolicyAccount constant.
        val account = EwPolicySDK.PolicyAccount.valueOf(getParam("sdkX_account"))
        builder.setPolicyAccount(account)
    } else {
        // Without an explicit account, a custom code and email select the account by region. If
        // either is missing, the regional default is used alone.
        val code = getParam("sdkX_custom_account")
        if (code.isValidValue() && getParam("sdkX_custom_email").isValidValue()) {
            builder.setPolicyAccount(
                if (isOversea) {
                    EwPolicySDK.PolicyAccount.GP_IXTAFEN
                } else {
                    EwPolicySDK.PolicyAccount.MAINLAND_CHINA
                }
            )
            if (isOversea) {
                builder.setAccount(code, getParam("sdkX_custom_email"), false)
            } else {
                builder.setAccount(code, getParam("sdkX_custom_email"), true)
            }
        } else {
            builder.setPolicyAccount(
                if (isOversea) {
                    EwPolicySDK.PolicyAccount.GP_IXTAFEN
                } else {
                    EwPolicySDK.PolicyAccount.MAINLAND_CHINA
                }
            )
            logInfo("policy account not set, default value used")
        }
    }
    webView.loadDataWithBaseURL(null, builder.buildText(), "text/html; charset=utf-8", "utf-8", null)
    container.addView(
        webView,
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    )

    val imageButton = ImageButton(context)
    imageButton.setBackgroundResource(androidx.appcompat.R.drawable.abc_ic_clear_material)
    imageButton.setOnClickListener { dialog.dismiss() }
    val p = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    )
    p.gravity = Gravity.RIGHT or Gravity.TOP
    // A 16 dp margin is converted to pixels; at density 2.75 that is 44 px, used for both right
    // and top.
    p.rightMargin = (16 * context.resources.displayMetrics.density).toInt()
    p.topMargin = p.rightMargin
    container.addView(
        imageButton,
        p
    )
    dialog.show()
}

/**
 * Reads the IAB TCF purpose-consent string, in which index i holds '1' or '0' for purpose i+1. It
 * sends the matching DMA options to Adjust and stores the ad-personal choice once.
 */
internal fun applyAdConsent(context: Context, isPrivacy: Boolean) {
    val tcf = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("IABTCF_PurposeConsents", "")!!
    var adPersonal = true
    // Length 7 or more guarantees that index 6 exists. For "1111111", both personalisation and
    // user-data consent come out as "1".
    if (tcf.isNotEmpty() && tcf.length > 6) {
        val adPersonalization = tcf[2] == '1' && tcf[3] == '1'
        val userData = tcf[0] == '1' && tcf[6] == '1'

        val thirdPartySharing = AdjustThirdPartySharing(null)
        thirdPartySharing.addGranularOption("google_dma", "eea", if (isPrivacy) "1" else "0")
        thirdPartySharing.addGranularOption(
            "google_dma",
            "ad_personalization",
            if (adPersonalization) "1" else "0"
        )
        thirdPartySharing.addGranularOption(
            "google_dma",
            "ad_user_data",
            if (userData) "1" else "0"
        )
        Adjust.trackThirdPartySharing(thirdPartySharing)
        adPersonal = adPersonalization
    } else {
        // Without TCF data, only a non-privacy region sends grants, with eea "0" and both consents
        // "1". A privacy region sends nothing, and adPersonal stays true.
        if (!isPrivacy) {
            val thirdPartySharing = AdjustThirdPartySharing(null)
            thirdPartySharing.addGranularOption("google_dma", "eea", "0")
            thirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1")
            thirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1")
            Adjust.trackThirdPartySharing(thirdPartySharing)
        }
    }

    // The value is written only the first time; later calls never overwrite it.
    getAdsPreferences(context).takeIf { !it.contains("sdkx_ad_personal") }?.edit {
        putBoolean("sdkx_ad_personal", adPersonal)
    }
}

private fun reportRamInfo(context: Context) {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val info = ActivityManager.MemoryInfo()
    manager.getMemoryInfo(info)
    // totalMem is in bytes, so this yields megabytes.
    val total = info.totalMem / 1024.0 / 1024.0
    // Rounds down to half-gigabyte steps: 3900 MB gives 3900/512 = 7.6, truncated to 7, times 0.5,
    // which is "3.5GB".
    AdsSdkComponent.setUserProperty(EventEndPoint.YF, "ram", "${(total / 512).toInt() * 0.5}GB")
}

private fun sendAutoEvents(context: Context) {
    reportRamInfo(context)
    getAdsPreferences(context).edit {
        putBoolean( "hasTrackAutoEvents2", true)
    }
}

/**
 * All of the SDK's persisted flags and ids share this single private preferences file.
 */
internal fun getAdsPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(".ads", Context.MODE_PRIVATE)
}

fun setYfUserProperty(key: String, value: Any) {
    // first_channel is set only if absent; every other key overwrites the previous value.
    if (key == "first_channel") {
        YFDataAgent.trackUserSetOnce(mapOf(key to value))
    } else {
        YFDataAgent.trackUserSet(mapOf(key to value))
    }
}

/**
 * Runs [action] on an editor and applies it (the androidx core-ktx `edit`, which is not on the
 * class path here).
 */
internal inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    // apply updates the in-memory preferences at once and writes them to disk asynchronously.
    editor.apply()
}
