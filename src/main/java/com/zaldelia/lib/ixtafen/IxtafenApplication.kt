/*
 * Base Application that subclasses extend, choosing through the overridable is...Enabled switches
 * which analytics, attribution and ad SDKs start. attachBaseContext installs MultiDex first.
 * onCreate then copies each switch into the companion flags, stores the app context, sets up the
 * shared config store, and starts Umeng, Adjust and YF data collection as enabled. It also
 * registers activity callbacks that forward resume, pause and destroy to those SDKs by reading the
 * stored flags. Ad setup and loading run last.
 */
package com.zaldelia.lib.ixtafen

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
import com.ixtafen.nativead.k_2
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ixtafen.ad.AdManager
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * 父类，负责初始化各 SDK
 */
abstract class IxtafenApplication(): Application() {

    /**
     * The only switch with no default, so every subclass must decide it; its result is stored in
     * classFlag during onCreate.
     */
    abstract fun isClassEnabled(): Boolean

    /**
     * Each flag is written once in onCreate from the matching is...Enabled method. Code that reads
     * a flag before onCreate sees the default shown here.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        var constFlag = true
            private set
        var adjustFlag = false
            private set
        var yfDataFlag = false
            private set
        var umengFlag = false
            private set
        var classFlag = false
            private set
        var switchFlag = true
            private set
        var returnFlag = true
            private set
        var staticFlag = true
            private set
        private var whileFlag = false

        /**
         * Bound to the main thread's looper and created when the companion is first accessed.
         */
        val mainHandler = Handler(Looper.getMainLooper())
    }

    open fun isConstEnabled(): Boolean {
        val returnValue = true
        return returnValue
    }

    open fun isAdjustEnabled(): Boolean {
        val returnValue = true
        return returnValue
    }

    open fun isUmengEnabled(): Boolean {
        val returnValue = true
        return returnValue
    }

    open fun isNativeAdEnabled(): Boolean {
        val returnValue = true
        return returnValue
    }

    open fun isMultidexEnabled(): Boolean {
        val returnValue = true
        return returnValue
    }

    open fun isWhileEnabled(): Boolean {
        val returnValue = true
        return returnValue
    }

    open fun isReturnEnabled(): Boolean {
        val returnValue = true
        return returnValue
    }

    open fun isSwitchEnabled(): Boolean {
        val returnValue = true
        return returnValue
    }

    /**
     * The one default switch that is off, so YF data collection runs only when a subclass
     * overrides this to return true.
     */
    open fun isYfDataEnabled(): Boolean {
        val returnValue = false
        return returnValue
    }

    open fun isStaticEnabled(): Boolean {
        val returnValue = true
        return returnValue
    }

    /**
     * 分包处理
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so MultiDex is installed before any SDK class in
        // a secondary dex is needed.
        if (isMultidexEnabled()) {
            MultiDex.install(this)
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Set before the SDK setup below, so code reached from it can read appContext without
        // hitting an uninitialized lateinit.
        appContext = this
        classFlag = isClassEnabled()
        constFlag = isConstEnabled()
        adjustFlag = isAdjustEnabled()
        yfDataFlag = isYfDataEnabled()
        umengFlag = isUmengEnabled()
        whileFlag = isWhileEnabled()
        returnFlag = isReturnEnabled()
        switchFlag = isSwitchEnabled()
        staticFlag = isStaticEnabled()

        // Must precede any IxtaFenConfig read or write, which would otherwise pass a null
        // application to SpUtils.
        IxtaFenConfig.init(this)

        // Calls the override again rather than reading umengFlag; both give the same answer when
        // the override is constant. preInit runs before init, with the same key and channel.
        if (isUmengEnabled()) {
            //预初始化友盟
            UMConfigure.preInit(this, getUmengKey(), getStoreChannel())
            //正式初始化友盟
            UMConfigure.init(this, getUmengKey(), getStoreChannel(), UMConfigure.DEVICE_TYPE_PHONE, null)
        }

        // 初始化 Adjust Sdk
        if (isAdjustEnabled()) {
            // Always reports to Adjust's production environment; the token comes from
            // getAdjustToken, which subclasses may override.
            val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
            val config = AdjustConfig(this, getAdjustToken(), environment)
            Adjust.onCreate(config)
        }

        if (isYfDataEnabled()) {
            // Both callbacks are empty, so the result of initialization, success or failure, is
            // not acted on here.
            YFDataAgent.init(this, object : AcquInitCallBack {
                override fun onSuccess() {
                }

                override fun onFail(msg: String?) {
                }
            })
        }

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Created count minus destroyed count, kept for the whole process across all
            // activities.
            private var activityCount = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityCount++
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {

                // The lifecycle callbacks read the companion flags captured in onCreate, not the
                // overridable methods.
                if (IxtafenApplication.adjustFlag) {
                    Adjust.onResume()
                }
                if (umengFlag) {
                    MobclickAgent.onResume(activity)
                }
                if (IxtafenApplication.yfDataFlag) {
                    YFDataAgent.onResume()
                }
            }

            override fun onActivityPaused(activity: Activity) {

                if (IxtafenApplication.adjustFlag) {
                    Adjust.onPause()
                }

                if (umengFlag) {
                    MobclickAgent.onPause(activity)
                }

                if (IxtafenApplication.yfDataFlag) {
                    YFDataAgent.onPause()
                }
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // 最后一个 Activity 销毁时释放广告
                if (--activityCount == 0 && !activity.isChangingConfigurations) {
                    AdManager.release()
                }
                if (IxtafenApplication.yfDataFlag) {
                    YFDataAgent.onDestroy()
                }
            }

        })

        // Runs after the lifecycle callbacks are registered and before getInstance() is used
        // below.
        AdManager.init()

        // Ads load only when both the native-ad switch and the while switch are on.
        if (isNativeAdEnabled() && isWhileEnabled()) {
            AdManager.getInstance().load()
            k_2.if__2(AdManager.getInstance())
        }

    }

    /**
     * These defaults read string resources; a subclass can override them to supply the values
     * another way.
     */
    open fun getAdjustToken(): String {
        val adjustTokenValue = getString(R.string.adjust_token)
        return adjustTokenValue
    }

    open fun getUmengKey(): String {
        val umengKeyValue = getString(R.string.umeng_sdk_key)
        return umengKeyValue
    }

    open fun getStoreChannel(): String {
        val storeChannelValue = getString(R.string.store_channel)
        return storeChannelValue
    }

}
