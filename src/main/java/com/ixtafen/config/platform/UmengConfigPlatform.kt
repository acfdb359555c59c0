/*
 * Backs the conditional lookup with UMRemoteConfig. A lookup yields null when the instance or the
 * value is missing; otherwise the value is tagged REMOTE. initialize turns off automatic updates,
 * registers the SDK version with the debugger, marks the platform as loading with priority 1 and
 * attaches a status listener.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config2.ChainedConfigValue
import app.config2.StaticConfigValue
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.RemoteConfigDebugger
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import logging2.DebugLog
import listener.ConfigListener

class UmengConfigPlatform: AbTestConfigPlatform() {

    override val platformName: String
        get() = "umeng"

    override val dataName: String
        get() = "umeng_config_data"

    override fun fetchRemoteValue(key: String): ChainedConfigValue? {
        // A missing instance or value returns null, so getConfigValue also yields null for the
        // key.
        val remoteValue = UMRemoteConfig.getInstance()?.getConfigValue(key) ?: return null
        return StaticConfigValue(EwConfigSDK.ValueSource.REMOTE, remoteValue)
    }

    override fun initialize(application: Application, listener: ConfigListener) {
        super.initialize(application, listener)
        DebugLog.instance.log("initialize Umeng Remote Config")
        val umRemoteConfig = UMRemoteConfig.getInstance()
        umRemoteConfig.setConfigSettings(
            RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(false).build()
        )
        RemoteConfigDebugger.addUMRemoteVersion()
        // 1 marks the platform as still loading.
        priority = 1
        umRemoteConfig.setOnNewConfigfecthed(object : OnConfigStatusChangedListener{

        })
    }
}
