/*
 * Backs the conditional lookup with YFRemoteConfig. A lookup yields null when the instance or the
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
import com.fineboost.sdk.cconfig.RemoteConfigSettings
import com.fineboost.sdk.cconfig.YFRemoteConfig
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener
import logging2.DebugLog
import listener.ConfigListener

class YifanConfigPlatform: AbTestConfigPlatform() {

    override val platformName: String
        get() = "yifan"

    override val dataName: String
        get() = "yifan_config_data"

    override fun fetchRemoteValue(key: String): ChainedConfigValue? {
        // A missing instance or value returns null, so getConfigValue also yields null for the
        // key.
        val remoteValue = YFRemoteConfig.getInstance()?.getConfigValue(key) ?: return null
        return StaticConfigValue(EwConfigSDK.ValueSource.REMOTE, remoteValue)
    }

    override fun initialize(application: Application, listener: ConfigListener) {
        super.initialize(application, listener)
        DebugLog.instance.log("initialize Yifan Remote Config")
        val ymRemoteConfig = YFRemoteConfig.getInstance()
        ymRemoteConfig.setConfigSettings(
            RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(false).build()
        )
        RemoteConfigDebugger.addYFRemoteVersion()
        // 1 marks the platform as still loading.
        priority = 1
        ymRemoteConfig.setOnNewConfigfecthed(object : ConfigStatusChangedListener{

        })
    }
}
