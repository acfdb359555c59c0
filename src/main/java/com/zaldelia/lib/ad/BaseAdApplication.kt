/*
 * Application base that sets up analytics, attribution and ad SDKs at startup, each step gated by
 * a switch a subclass can override. onCreate stores the instance in the static APPCONTEXT, hands
 * it to AdConfig, prepares AdManager, then runs initSdks unless shouldSkipAutoInit returns true.
 * initSdks registers a lifecycle tracker that forwards pause and resume to Adjust and Umeng,
 * starts each enabled SDK in a fixed order, and ends with onInitFinished. Subclasses must
 * implement shouldInitAds; the Umeng key, store channel and Adjust token default to string
 * resources.
 */
package com.zaldelia.lib.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.multidex.MultiDex

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ixtafen.nativead.b0
import com.zaldelia.lib.ad.config.AdConfig
import com.zaldelia.lib.ad.manager.AdManager
import com.zaldelia.lib.ad.nativead.NativeAdHelper
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

abstract class BaseAdApplication : Application() {
    companion object {
        /**
         * Set in onCreate; reading it earlier throws because it is lateinit.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var APPCONTEXT: BaseAdApplication

        /**
         * Shared handler bound to the main looper, so posted work runs on the UI thread.
         */
        val handler: Handler = Handler(Looper.getMainLooper())

    }

    override fun onCreate() {
        super.onCreate()
        // Must come before initSdks, because the activity tracker reads the switches through
        // APPCONTEXT.
        APPCONTEXT = this
        // AdConfig keeps this application for its preference reads and writes, so this must run
        // before any AdConfig value is used.
        AdConfig.init(this)

        AdManager.prepare()

        // When skipped, the subclass must call initSdks itself, or onInitFinished never runs.
        if (!shouldSkipAutoInit())
            initSdks()
    }

    /**
     * 子类可以重写此开关
     * 作用：
     * true: 不在 onCreate 中初始化 SDK，可手动调用 initSdks()
     * false：在 onCreate 中初始化 SDK
     */
    open fun shouldSkipAutoInit() = false

    open fun isAdInitEnabled() = true
    open fun isIxtafenEnabled() = true
    open fun isNativeAdEnabled() = true
    open fun isYfDataEnabled() = false
    open fun isUmengEnabled() = true

    open fun getUmengSdkKey(): String = getString(R.string.umeng_sdk_key)
    open fun getStoreChannel(): String = getString(R.string.store_channel)
    open fun getAdjustToken(): String = getString(R.string.adjust_token)
    open fun isAdjustEnabled() = true
    open fun isAdsEnabled() = true
    open fun isTrackingEnabled() = true
    /** 原生广告 AppId，需要时由子类实现 */
    open fun getIxtafenAppId(): String = ""
    open fun isAppLaunchEnabled() = true
    open fun isNativeAdPreloadEnabled() = false
    open fun isMultiDexEnabled() = true
    open fun isPreloadEnabled() = true
    abstract fun shouldInitAds(): Boolean


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so secondary dex files load before any SDK
        // class is touched.
        if (isMultiDexEnabled())
            MultiDex.install(this)
    }

    /**
     * Reads the switches on every callback, so overrides take effect for each pause and resume.
     */
    private class ActivityTracker : ActivityLifecycleCallbacks {
        private var activityCount = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { activityCount++ }
        override fun onActivityDestroyed(activity: Activity) { activityCount-- }

        override fun onActivityPaused(activity: Activity) {
            if (APPCONTEXT.isAdjustEnabled()) Adjust.onPause()
            if (APPCONTEXT.isUmengEnabled()) MobclickAgent.onPause(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            if (APPCONTEXT.isAdjustEnabled()) Adjust.onResume()
            if (APPCONTEXT.isUmengEnabled()) MobclickAgent.onResume(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}

    }

    open fun onInitFinished() {

    }

    fun initSdks() {
        // Each call adds another tracker, so calling initSdks twice would send Adjust and Umeng
        // duplicate pause and resume events.
        registerActivityLifecycleCallbacks(ActivityTracker())

        if (isUmengEnabled()) {
            UMConfigure.preInit(this, getUmengSdkKey(), getStoreChannel())
            UMConfigure.init(
                this,
                getUmengSdkKey(),
                getStoreChannel(),
                UMConfigure.DEVICE_TYPE_PHONE,
                null
            )
        }

        // Always uses the production environment.
        if (isAdjustEnabled()) Adjust.onCreate(AdjustConfig(this, getAdjustToken(), AdjustConfig.ENVIRONMENT_PRODUCTION))

        if (isYfDataEnabled()) {
            // Only a successful init notifies NativeAdHelper; a failure is ignored.
            YFDataAgent.init(this, object : AcquInitCallBack {
                override fun onInitSuccess() { if (isNativeAdEnabled()) NativeAdHelper.onYfInitSuccess() }
                override fun onInitFailed(msg: String?) {}
            })
        }

        if (isIxtafenEnabled() && isAdInitEnabled())
            AdManager.getInstance().initAds()

        // Native ad setup needs YF data too; with the defaults (YF data off) this block is
        // skipped.
        if (isNativeAdEnabled() && isYfDataEnabled()) {
            // The default app id is empty, so a subclass enabling this block must override
            // getIxtafenAppId, or the throw aborts initSdks before onInitFinished.
            if (getIxtafenAppId().let { it.isNullOrEmpty() })
                throw Throwable("NativeAd : ixtafenAppId is null!!!")

            b0.if_("ixtafenAppId", getIxtafenAppId())
            b0.if_("area_id", "main")
            // Reads the resource directly, so an override of getStoreChannel does not reach this
            // value.
            b0.if_("channel", getString(R.string.store_channel))
        }

        // Reached only if no earlier step threw.
        onInitFinished()
    }


}
