/*
 * Backs the conditional lookup with Firebase Remote Config. initialize applies a one-hour minimum
 * fetch interval, then chains fetch and activate before parsing params_config. The priority moves
 * from 1 while loading to 2 once parsing is done, and listener notification is posted to the main
 * thread.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config.MainHandler
import app.config2.ChainedConfigValue
import app.config2.RemoteConfigValue
import com.ixtafen.config.EwConfigSDK
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import callback.ConfigNotifier
import logging2.DebugLog
import listener.ConfigListener

class FirebaseConfigPlatform: AbTestConfigPlatform() {

    override val platformName: String
        get() = "firebase"

    override val dataName: String
        get() = "firebase_config_data"

    override fun fetchRemoteValue(key: String): ChainedConfigValue? {
        // Each lookup reads from the shared Firebase singleton.
        val remoteValue = FirebaseRemoteConfig.getInstance().getValue(key)
        return RemoteConfigValue(remoteValue)
    }

    override fun initialize(application: Application, listener: ConfigListener) {
        super.initialize(application, listener)
        // 1 marks loading until fetch and activate both complete.
        priority = 1
        DebugLog.instance.log("initialize Firebase Remote Config")
        val builder = FirebaseRemoteConfigSettings.Builder().apply {
            // Firebase will not fetch from the server more than once per 3600 seconds (one hour).
            setMinimumFetchIntervalInSeconds(3600)
        }
        val fireConfig = FirebaseRemoteConfig.getInstance().also {
            // Settings are applied asynchronously, and the fetch below is not chained onto that
            // task.
            it.setConfigSettingsAsync(builder.build())
        }
        // Completion listeners are attached. If fetch or activate fails, the cached values are still
        // parsed and listeners are notified.
        fireConfig.fetch().addOnCompleteListener {
            fireConfig.activate().addOnCompleteListener {
                // Parsing happens before priority becomes 2 and before listeners are told, so they
                // see the loaded items.
                loadParamsConfig()
                priority = 2
                DebugLog.instance.log("firebase初始化成功!")
                MainHandler.postToMain { notifyParamsLoaded(listener) }
            }
        }
    }

    /**
     * Notifies registered listeners first, then the SDK-wide dispatch.
     */
    private fun notifyParamsLoaded(listener: ConfigListener) {
        DebugLog.instance.log("onParamsLoaded")
        listener.notifyListeners(ParamsLoadedNotifier)
        EwConfigSDK.dispatchParamsLoaded()
    }

    /**
     * A stateless function object that listener.notifyListeners applies to each notifier.
     */
    private object ParamsLoadedNotifier : (ConfigNotifier) -> Unit {

        override fun invoke(notifier: ConfigNotifier) {
            notifier.onParamsLoaded()
        }
    }
}
