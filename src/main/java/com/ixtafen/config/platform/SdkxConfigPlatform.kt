/*
 * Backs the conditional lookup with sdkX online parameters. Initialization is synchronous: it sets
 * priority 2, parses params_config and notifies listeners within the same call, on the caller's
 * thread.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config2.ChainedConfigValue
import app.config2.StaticConfigValue
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.sdkx.sdkX
import callback.ConfigNotifier
import listener.ConfigListener

class SdkxConfigPlatform: AbTestConfigPlatform() {

    override val platformName: String
        get() = "sdkx"

    override val dataName: String
        get() = "sdkx_config_data"

    override fun fetchRemoteValue(key: String): ChainedConfigValue? {
        val remoteValue = sdkX.getOnlineParam(key)
        // Every fallback value is tagged REMOTE, the only source that onConfigUpdated reports on.
        return StaticConfigValue(EwConfigSDK.ValueSource.REMOTE, remoteValue)
    }

    override fun initialize(application: Application, listener: ConfigListener) {
        super.initialize(application, listener)
        priority = 2
        loadParamsConfig()
        // Registered listeners are notified before the SDK-wide dispatch, matching the Firebase
        // order.
        listener.notifyListeners(SdkxNotifier)
        EwConfigSDK.dispatchParamsLoaded()
    }

    private object SdkxNotifier : (ConfigNotifier) -> Unit {

        override fun invoke(notifier: ConfigNotifier) {
            notifier.onParamsLoaded()
        }
    }
}
