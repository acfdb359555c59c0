/*
 * Connects the app to its ad, analytics, consent and purchase SDKs and runs the launch flow. init
 * runs from Application.onCreate: it reads params, configures AppLovin MAX with an optional
 * consent flow and starts the ixtafen ad card and purchase verifier. launchFlow later chains the
 * launch actions, of which only the policy step does work, and then finishes ad and analytics
 * setup. Shared volatile flags gate each service. Work that arrives too early is parked in
 * pendingInitCallback, readyCallback or pendingEvents, and is released by the AppLovin init
 * callback, the remote config fetch or flushPendingEvents. init must run before launchFlow,
 * because appContext and maxConsentFlowEnabled are set there.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.adcard.AdCard as IxtafenAdCard
import app.core.CoreSdk
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.ixtafen.dialog.rate.RatingDialog
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.Purchase
import com.ixtafen.sdkx.SdkXComponent
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.ralvodex.sdk.purchase.GIAPConfig
import com.ralvodex.sdk.purchase.VerifyHelper
import feedback.ui.FeedbackDialogs
import policy.PolicyListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * SdkXComponent implementation.
 */
object AdsSdkComponent : SdkXComponent {

    // --- state ---
    // MAX terms and privacy policy flow enabled (sdkX_max_cmp)
    @Volatile private var maxConsentFlowEnabled = false
    // MAX consent still pending at init: the ixtafen init waits for the AppLovin init callback
    @Volatile private var needsPolicyFlow = false
        private set

    /**
     * Assigned only by init; UMeng events read it when they are sent, so init must have run before
     * any UMeng event goes out.
     */
    private lateinit var appContext: Application

    /**
     * Stays false until flushPendingEvents(UMENG) runs; until then UMeng events are cached rather
     * than sent.
     */
    @Volatile private var umengReady = false
    /**
     * Starts true, so Adjust events are sent at once unless this flag is cleared.
     */
    @Volatile private var adjustReady = true
    /**
     * Set only in onAppLovinInitialized; the policy step and the launch finalization both branch
     * on it.
     */
    @Volatile private var applovinInited = false
    /**
     * A single slot: a later assignment replaces an earlier one. The AppLovin init callback runs
     * it at most once and then clears it.
     */
    private var pendingInitCallback: (() -> Unit)? = null

    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * One list serves all endpoints and is filtered by endpoint on flush; the copy-on-write list
     * lets other threads add while a flush iterates.
     */
    private val pendingEvents = CopyOnWriteArrayList<CacheEvent>()
    /**
     * When false, UMeng events are dropped outright instead of being cached.
     */
    @Volatile private var hasUmengId = false
    @Volatile private var adCardInited = false  // set once the ixtafen ad card is inited
    /**
     * Flipped to true only by a successful remote config fetch in onPolicyPassed.
     */
    @Volatile var sdkReady = false
    /**
     * True only when showPolicy took the ixtafen-dialog path; otherwise the launch finalization
     * calls onPolicyPassed itself.
     */
    private var policyChecked = false
    /**
     * Holds one waiting callback; a second runWhenSdkReady call before the fetch succeeds replaces
     * the first.
     */
    private var readyCallback: (() -> Unit)? = null
    // false once the policy dialog had to be shown in this run
    private var policyDialogSkipped = true
    /**
     * Default channel, replaced when the manifest has APP_STORE meta-data.
     */
    private var storeChannel = "Google Play"

    // Launch-flow state
    private var lastLaunchAction = LaunchAction.SHOW_POLICY


    // --- init (Application.onCreate) ---
    fun init(context: Application) {
        appContext = context
        // Runs before every getParam read below.
        loadSdkParams(context)
        registerNetworkCallback(context)
        // store channel from the manifest meta-data
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // With no meta-data bundle or no APP_STORE key, the default channel stays.
        appInfo.metaData?.let { meta ->
            if (meta.containsKey("APP_STORE")) {
                storeChannel = meta["APP_STORE"].toString()
                setChannel(storeChannel)
            }
        }
        // Only a value equal to "true", ignoring case, enables the MAX flow; a missing or other
        // value leaves it off.
        maxConsentFlowEnabled = getParam("sdkX_max_cmp").toBoolean()
        hasUmengId = getParam("sdkX_umengId").isValidValue()

        // AppLovin init
        val sdkSettings = AppLovinSdkSettings(context).apply {
            // Turns off AppLovin's exception handler; the creative debugger is turned off only
            // outside test mode.
            setExceptionHandlerEnabled(false)
            if (!isTestMode()) setCreativeDebuggerEnabled(false)
        }
        // Initialization ad unit ids are set only when getAdUnitIds returns some.
        getAdUnitIds(context)?.let { sdkSettings.setInitializationAdUnitIds(it) }
        if (maxConsentFlowEnabled) {
            sdkSettings.termsAndPrivacyPolicyFlowSettings.apply {
                setEnabled(true)
                // The privacy policy URL is always set when the flow is on, but the terms URL is
                // set only when it is a valid value.
                setPrivacyPolicyUri(Uri.parse(getParam("sdkX_policy_url")))
                getParam("sdkX_terms_url").takeIf { it.isValidValue() }
                    ?.let { setTermsOfServiceUri(Uri.parse(it)) }
                if (isTestMode()) {
                    // In test mode the user is forced into GDPR geography, so the consent flow can
                    // be tried from any region.
                    setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR)
                }
            }
        }

        // The MAX consent flow is needed until the user has accepted it once.
        val consentPending = maxConsentFlowEnabled &&
            !getAdsPreferences(context).getBoolean("isAcceptPolicy2", false)
        // Kept so runLaunchActions can decide later whether to init the YF agent.
        needsPolicyFlow = consentPending

        // This lambda runs in exactly one place. The AppLovin callback runs it when consent is
        // pending; otherwise the end of init runs it.
        val ixtafenInit: () -> Unit = { initIxtafenSdk(context) }

        val sdk = AppLovinSdk.getInstance(sdkSettings, context)
        sdk.mediationProvider = "max"
        // The callback arrives asynchronously and captures this run's consentPending value.
        sdk.initializeSdk { c -> onAppLovinInitialized(consentPending, ixtafenInit, context, c) }
        initSdkServices(context, false, true, !consentPending)
        if (isLogEnabled() || isTestMode()) GIAPConfig.setDebugAble(true)
        initAdjust(context)

        // Without a pending consent flow the ixtafen init runs right away.
        if (!consentPending) {
            // With consent pending this is skipped, and the ixtafen init waits for the AppLovin
            // callback.
            ixtafenInit()
        }
    }

    /** AppLovin init callback: runs the delayed ixtafen init, applies consent and releases pending work. */
    private fun onAppLovinInitialized(
        consentPending: Boolean,
        ixtafenInit: () -> Unit,
        context: Application,
        c: AppLovinSdkConfiguration
    ) {
        // The deferred ixtafen init runs first, then consent is applied with a GDPR flag taken
        // from the reported user geography.
        if (consentPending) ixtafenInit()
        applyAdConsent(context, c.consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR)
        // The flag is set before the pending callback runs, so code started from that callback
        // already sees AppLovin as initialized.
        applovinInited = true
        pendingInitCallback?.invoke()
        // Clearing the slot keeps a repeated init callback from running the same work twice.
        pendingInitCallback = null
        // Explicit package so only this app receives the broadcast.
        context.sendBroadcast(Intent("APPLOVIN_INITIALIZED").apply { setPackage(context.packageName) })
        logInfo("AppLovinSdk inited")
    }

    /** Inits the ixtafen ad card (when an app id is configured) and the purchase verifier. */
    private fun initIxtafenSdk(context: Context) {
        val ixtafenAppId = getParam("sdkX_ixtafen_app_id")
        // The ad card starts on its own thread only when an app id is configured. adCardInited
        // turns true after initWithIds returns, so hasAdCard and showAdCard do nothing until then.
        if (ixtafenAppId.isValidValue()) thread {
            if (isLogEnabled() || isTestMode()) {
                CoreSdk.setDebugMode(true)
                IxtafenAdCard.setDebug(true)
            }
            IxtafenAdCard.initWithIds(context, ixtafenAppId, getChannel())
            adCardInited = true
            logInfo("IxtafenAdCard inited")
        }
        // The purchase verifier is always initialized on a separate thread, whether or not an ad
        // card id exists.
        thread {
            com.ralvodex.sdk.purchase.VerifyHelper.getInstance().init(context)
        }
    }

    /** Replays the events and user properties cached for [point] while it was not ready. */
    private fun flushPendingEvents(point: EventEndPoint) {
        // The endpoint is marked ready before the replay, so trackEvent sends these events instead
        // of caching them again. For example, a cached UMeng event now goes to MobclickAgent. YF
        // has no flag here; its callers init the YF agent first.
        if (point == EventEndPoint.UMENG) {
            umengReady = true
        } else if (point == EventEndPoint.ADJUST) {
            adjustReady = true
        }
        if (pendingEvents.isNotEmpty()) {
            // Filtering makes a snapshot, and removeAll then drops only the replayed entries, so
            // events added meanwhile for other endpoints stay cached.
            val matched = pendingEvents.filter { it.getEndPoint() == point }
            for (cached in matched) {
                if (cached.isEvent()) {
                    trackEvent(point, cached.getKey(), cached.getParams())
                } else {
                    // Cached user-property entries carry their value; only YF ever caches them.
                    setUserProperty(point, cached.getKey(), cached.getValue()!!)
                }
            }
            pendingEvents.removeAll(matched.toSet())
        }
    }

    /**
     * Reports success at once, so the chain moves to the next action.
     */
    private fun skipAction(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        callback(true)
    }

    /** Policy step of the launch flow: MAX consent when enabled, else the ixtafen policy dialog. */
    private fun showPolicy(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        // With the MAX flow, acceptance is recorded under isAcceptPolicy2 and the ixtafen dialog
        // is never shown.
        if (maxConsentFlowEnabled) {
            val accepted = getAdsPreferences(activity).getBoolean("isAcceptPolicy2", false)
            // If AppLovin has not finished and consent is still open, the chain pauses here. It
            // resumes from the AppLovin init callback, which records acceptance and continues.
            // This replaces any earlier pendingInitCallback.
            if (!applovinInited && !accepted) {
                // consent is handled by the MAX flow; continue once AppLovin is initialized
                pendingInitCallback = {
                    getAdsPreferences(activity).edit().putBoolean("isAcceptPolicy2", true).apply()
                    callback(true)
                }
            } else {
                if (!accepted) getAdsPreferences(activity).edit().putBoolean("isAcceptPolicy2", true).apply()
                callback(true)
            }
            return
        }
        // Set only on the non-MAX path, which also inits UMeng itself.
        policyChecked = true
        // The dialog is needed only when neither EwPolicySDK nor the local isAcceptPolicy flag
        // records acceptance.
        if (!EwPolicySDK.isPolicyAccepted(activity) &&
            !getAdsPreferences(activity).getBoolean("isAcceptPolicy", false)
        ) {
            // A shown dialog disables the splash-timeout check at the end of the flow.
            policyDialogSkipped = false
            // Before the user decides, only the remote config fetch starts. Accepting then inits
            // UMeng through onPolicyPassed(false). Exiting reports the denial to UMeng and fails
            // the chain at SHOW_POLICY.
            onPolicyPassed(activity, true)
            (
                EwPolicySDK.createPolicyDialog(activity).setDisplayMode(2).setPolicyListener(object : PolicyListener {
                    override fun onAccept() {
                        getAdsPreferences(activity).edit().putBoolean("isAcceptPolicy", true).apply()
                        onPolicyPassed(activity, false)
                        callback(true)
                    }

                    override fun onExit() {
                        UMConfigure.submitPolicyGrantResult(activity, false)
                        callback(false)
                    }
                })).showForChannel(
                activity
            )
        } else {
            // Policy already accepted: fetchAndInit makes one call do both the fetch and the UMeng init.
            onPolicyPassed(activity, true, true)
            callback(true)
        }
    }

    /**
     * Starts the remote config fetch (when Firebase is available) and, unless only the pre-consent
     * pass is requested, inits UMeng and replays its cached events.
     */
    internal fun onPolicyPassed(activity: AppCompatActivity, beforeConsent: Boolean, fetchAndInit: Boolean = false) {
        // Traced cases: (beforeConsent=true) starts only the fetch; (false, false) only inits
        // UMeng; (true, true) does both.
        if (firebaseAnalytics != null && (fetchAndInit || beforeConsent)) {
            // Remote config is fetched at most once per hour (3600 s).
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build()
            )
            val fetch = FirebaseRemoteConfig.getInstance().fetchAndActivate()
            // The fetch result is ignored. Success sets sdkReady and runs readyCallback once,
            // while a failed fetch leaves both untouched.
            val act = { _: Boolean ->
                sdkReady = true
                readyCallback?.invoke(); readyCallback = null
                Unit
            }
            fetch.addOnSuccessListener { act(it) }
        }
        if (fetchAndInit || !beforeConsent) {
            initUmeng(activity)
            flushPendingEvents(EventEndPoint.UMENG)
            // Ads init here only if AppLovin is already up; otherwise the launch finalization
            // defers it.
            if (applovinInited) AdManager.init(activity)
        }
    }

    /**
     * Runs the actions one by one. Each action's callback starts the next, so an asynchronous step
     * such as the policy dialog resumes the chain later. A failure stops the chain and reports the
     * failing action with false.
     */
    private fun runLaunchActions(
        actions: List<Pair<(AppCompatActivity, (Boolean) -> Unit) -> Unit, LaunchAction>>,
        index: Int,
        activity: AppCompatActivity,
        callback: (LaunchAction, Boolean) -> Unit
    ) {
        if (index < actions.size) {
            actions[index].first(activity) { success ->
                if (success) runLaunchActions(actions, index + 1, activity, callback)
                else callback(actions[index].second, false)
            }
            return
        }
        // all actions done -- finalize
        if (policyChecked) {
            if (applovinInited) AdManager.init(activity)
        } else {
            onPolicyPassed(activity, beforeConsent = true, fetchAndInit = true)
        }
        if (!applovinInited) {
            // AppLovin not ready yet: init the ads from its init callback.
            pendingInitCallback = { AdManager.init(activity) }
        } else if (policyDialogSkipped) {
            // The splash timeout is checked on the main thread only when AppLovin is up and no
            // policy dialog was shown.
            ContextCompat.getMainExecutor(activity).execute { AdManager.checkSplashTimeout(true) }
        }
        AdManager.splashTimeoutArmed = false
        // The YF agent is started only when consent was pending at init. Its cached events are
        // flushed right after, once the agent is initialized.
        if (needsPolicyFlow) {
            initYfDataAgent(activity)
            flushPendingEvents(EventEndPoint.YF)
        }
        scheduleAutoEvents(activity)
        // The flow reports the first requested action, not the last one run, with success.
        callback(lastLaunchAction, true)
    }

    /** Runs [callback] now when the SDK is ready, otherwise once the remote config fetch succeeds. */
    fun runWhenSdkReady(callback: () -> Unit) {
        // Runs the callback synchronously on the calling thread when the SDK is ready.
        if (sdkReady) {
            callback()
        } else {
            readyCallback = callback
        }
    }

    /** Remote config value for [key], empty while Firebase is not available. */
    fun fetchRemoteConfigValue(key: String): String {
        // Returns an empty string until launchFlow has found a google_app_id and created
        // firebaseAnalytics.
        return if (firebaseAnalytics == null) {
            ""
        } else {
            FirebaseRemoteConfig.getInstance().getString(key)
        }
    }

    // --- SdkXComponent ---
    override fun getChannel(): String = storeChannel

    override fun getOnlineParam(key: String): String {
        // These two internal keys are answered from AdManager state instead of remote config.
        if (key == "sdkXInternal_isReplaceNotFillVideoToInterstitial") return AdManager.initialized.toString()
        if (key == "sdkXInternal_isHighValueInterstitialReplaceVideo") return AdManager.initStarted.toString()
        val value = fetchRemoteConfigValue(key)
        // An empty value for either ecpm layer key sets isSplashDisabled; nothing here sets it
        // back.
        if ((key == "videoEcpmLayers" || key == "interstitialEcpmLayers") && value.isEmpty()) {
            AdManager.isSplashDisabled = true
        }
        return value
    }
    /**
     * The fully qualified name calls the package-level function rather than this override.
     */
    override fun getUniqueId(): String = com.ixtafen.ads.getUniqueId()

    override fun checkNetworkAvailable(activity: Activity): Boolean =
        checkNetwork(activity)

    override fun launchFlow(activity: AppCompatActivity, actions: List<LaunchAction>?, callback: (action: LaunchAction, success: Boolean) -> Unit) {
        // The stored activity is used later by the ad card and feedback methods.
        currentActivity = activity
        // A null list means the policy step alone. An empty list keeps the previous
        // lastLaunchAction, and the chain goes straight to finalization.
        val effectiveActions = actions ?: listOf(LaunchAction.SHOW_POLICY)
        val actionMap: Map<LaunchAction, (AppCompatActivity, (Boolean) -> Unit) -> Unit> = mapOf(
            LaunchAction.CHECK_PERMISSIONS to ::skipAction,
            LaunchAction.SHOW_POLICY to ::showPolicy,
            LaunchAction.LOGIN to ::skipAction,
            LaunchAction.CHECK_REAL_NAME to ::skipAction,
            LaunchAction.CHECK_GAME_TIME to ::skipAction
        )

        // The first action is reported back when the whole flow completes.
        if (effectiveActions.isNotEmpty()) lastLaunchAction = effectiveActions.first()
        // Firebase analytics is only available when the app has a google_app_id.
        run {
            // Runs before the first actions, so firebaseAnalytics is set when they run.
            val configId = ResourceStrings(activity).getString("google_app_id")
            if (configId.isValidValue()) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            }
        }

        // Every requested action must be a key of actionMap; an unlisted one throws.
        val resolved = effectiveActions.map { action -> actionMap[action]!! to action }
        runLaunchActions(resolved, 0, activity) { action, success -> callback(action, success) }
    }

    override fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any?>?) {
        when (endPoint) {
            EventEndPoint.YF -> {
                // YF events are cached until the agent reports it is initialized.
                if (isYfInitialized()) YFDataAgent.trackEvents(key, params)
                else pendingEvents.add(CacheEvent(true, endPoint, key, params))
            }
            EventEndPoint.ADJUST -> {
                if (adjustReady) {
                    val adjust = AdjustEvent(key)
                    params?.let { p ->
                        if (p.containsKey("revenue"))
                            // Revenue is parsed from its string form as a Double and always sent
                            // in USD; a non-numeric value throws.
                            adjust.setRevenue(p["revenue"].toString().toDouble(), "USD")
                        if (p.containsKey("partner")) {
                            // Expects "name@value". For example, "source@ads" adds name source
                            // with value ads; further '@' parts are ignored, and a value with no
                            // '@' throws.
                            p["partner"].toString().split("@").let { adjust.addPartnerParameter(it[0], it[1]) }
                        }
                        if (p.containsKey("callback")) {
                            p["callback"].toString().split("@").let { adjust.addCallbackParameter(it[0], it[1]) }
                        }
                    }
                    Adjust.trackEvent(adjust)
                } else {
                    pendingEvents.add(CacheEvent(true, endPoint, key, params))
                }
            }
            EventEndPoint.UMENG -> {
                // Without a UMeng id the event is discarded, not cached.
                if (!hasUmengId) return
                if (umengReady) {
                    // Null or empty params use the plain onEvent call.
                    if (params.isNullOrEmpty()) MobclickAgent.onEvent(appContext, key)
                    else MobclickAgent.onEventObject(appContext, key, params)
                } else {
                    pendingEvents.add(CacheEvent(true, endPoint, key, params))
                }
            }
            EventEndPoint.FIREBASE -> {
                // Firebase events are silently dropped, not cached, while firebaseAnalytics is
                // null.
                firebaseAnalytics?.let { analytics ->
                    val bundle = if (params == null) {
                        Bundle()
                    } else {
                        // Each map entry is passed as a key/value pair to build the bundle.
                        toBundle(*params.toList().toTypedArray())
                    }
                    analytics.logEvent(key, bundle)
                }
            }
            else -> { }
        }
    }

    /**
     * Only YF user properties are cached; Firebase ones are dropped while analytics is null, and
     * other endpoints are ignored.
     */
    override fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
        when (endPoint) {
            EventEndPoint.YF ->
                if (isYfInitialized()) setYfUserProperty(key, value)
                else pendingEvents.add(CacheEvent(false, endPoint, key, null, value))
            EventEndPoint.FIREBASE ->
                firebaseAnalytics?.setUserProperty(key, value.toString())
            else -> { /* only YF/FIREBASE handled here */ }
        }
    }

    override fun verifyPurchase(purchase: Purchase) {
        // The purchase type is sent lowercased, and the last two arguments are always null.
        VerifyHelper.getInstance().verifyPurchase(
            purchase.type.toString().lowercase(),
            purchase.skuId,
            purchase.price,
            purchase.priceMicros,
            purchase.currencyCode,
            purchase.orderId,
            purchase.purchaseToken,
            purchase.purchaseTime,
            null, null
        )
    }

    /**
     * Needs the ad card to be initialized and uses the activity stored by launchFlow.
     */
    override fun hasAdCard(): Boolean =
        adCardInited && IxtafenAdCard.isAdAvailable(currentActivity)

    override fun showAdCard(eventParams: Map<String, Any?>) {
        if (!adCardInited) return
        // All params are set before the card is shown, and both run on the UI thread.
        currentActivity.runOnUiThread {
            for ((paramKey, paramValue) in eventParams) {
                IxtafenAdCard.putParam(paramKey, paramValue)
            }
            IxtafenAdCard.showCard(currentActivity)
        }
    }

    override fun showRateDialog(activity: Activity, autoShow: Boolean) {
        // A rateCount of -1 fails the threshold check, so the dialog keeps its own threshold.
        showRateDialog(activity, autoShow, -1)
    }

    override fun showRateDialog(
        activity: Activity,
        autoShow: Boolean,
        rateCount: Int,
        callback: ((Int) -> Unit)?
    ) {
        // Activities that are not AppCompatActivity are logged and ignored.
        val act = activity as? AppCompatActivity
        if (act == null) {
            logError("activity is not AppCompatActivity")
            return
        }
        val ixtafenAppId = getParam("sdkX_ixtafen_app_id")
        val ixtafenAppSecret = getParam("sdkX_ixtafen_app_secret")
        // Both the ixtafen app id and secret must be valid, or nothing is shown.
        if (!ixtafenAppId.isValidValue() || !ixtafenAppSecret.isValidValue()) {
            logError("miss ixtafen_app_id or ixtafen_app_secret")
            return
        }
        // The popup event is tracked on each call that passes the checks, before the dialog is
        // built.
        trackEvent(EventEndPoint.YF, "popup_window", mapOf("popup_id" to "rate"))
        act.runOnUiThread {
            RatingDialog.Builder().apply {
                if (rateCount >= 0) setThreshold(rateCount)
            }.build(act, ixtafenAppId, ixtafenAppSecret, autoShow).setListener(object : RatingDialog.OnRateListener {
                override fun onRate(flags: Int) {
                    // The flags are tracked as a string and then passed unchanged to the caller's
                    // callback.
                    trackEvent(EventEndPoint.YF, "button_click", mapOf("button_id" to "rate", "flags" to "$flags"))
                    callback?.invoke(flags)
                }
            }).show()
        }
    }

    override fun showFeedback() {
        val base = currentActivity
        val act = base as? AppCompatActivity
        if (act == null) {
            logError("currentActivity is not AppCompatActivity")
            return
        }
        val ixtafenAppId = getParam("sdkX_ixtafen_app_id")
        val ixtafenAppSecret = getParam("sdkX_ixtafen_app_secret")
        if (!ixtafenAppId.isValidValue() || !ixtafenAppSecret.isValidValue()) {
            logError("miss ixtafen_app_id or ixtafen_app_secret")
            return
        }
        // The version name comes from the stored activity's own package.
        val appVersion = act.packageManager.getPackageInfo(base.packageName, 0).versionName
        act.runOnUiThread { FeedbackDialogs.showFeedbackDialog(act, appVersion, ixtafenAppId, ixtafenAppSecret) }
    }

    override fun showPrivatePolicy(activity: Activity) {
        // With the MAX consent flow the policy is opened as a web page.
        if (maxConsentFlowEnabled) {
            // The page opens only if some activity can handle the view intent; otherwise nothing
            // happens.
            Intent(Intent.ACTION_VIEW, Uri.parse(getParam("sdkX_policy_url")))
                .takeIf { it.resolveActivity(activity.packageManager) != null }
                ?.let { activity.startActivity(it) }
        } else {
            // Without the MAX flow, the policy dialog is posted with true; showTerms uses false.
            postShowPolicyDialog(activity, true)
        }
    }

    override fun showTerms(activity: Activity) {
        // With the MAX consent flow and a terms url the terms are opened as a web page.
        if (maxConsentFlowEnabled && getParam("sdkX_terms_url").isValidValue()) {
            Intent(Intent.ACTION_VIEW, Uri.parse(getParam("sdkX_terms_url")))
                .takeIf { it.resolveActivity(activity.packageManager) != null }
                ?.let { activity.startActivity(it) }
        } else {
            // This path is also taken with the MAX flow when no valid terms URL is configured.
            postShowPolicyDialog(activity, false)
        }
    }
}
