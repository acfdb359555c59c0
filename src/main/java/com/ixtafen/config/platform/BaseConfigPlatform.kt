/*
 * Holds the shared contract for a config platform: the Application captured in initialize, a
 * priority value and the abstract lookup and update hooks. setAbTestUserProperty relies on the
 * captured Application, so subclasses must call super.initialize before anything reports
 * properties.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config.SdkAvailability
import app.config2.ChainedConfigValue
import app.config2.ConfigValue
import com.ixtafen.event.EwEventSDK
import listener.ConfigListener

abstract class BaseConfigPlatform {

    private var application: Application? = null

    /** 3 initially; set to 1 while the platform is loading and to 2 once its parameters are loaded. */
    var priority: Int = 3

    open fun initialize(application: Application, listener: ConfigListener) {
        this.application = application
    }

    abstract val platformName: String

    abstract val dataName: String

    abstract fun onConfigUpdated(key: String, value: ConfigValue, isA: Boolean)

    abstract fun getConfigValue(key: String): ChainedConfigValue?

    abstract fun getAbTestFlag(key: String): Boolean?

    // Reports an A/B test property value as user properties when it has changed.
    protected fun setAbTestUserProperty(
        propertyName: String,
        propertyValue: String,
        isA: Boolean,
        multiAbTest: String?,
    ) {
        // Before initialize has run, no property is reported.
        val application = this.application ?: return
        // Nothing is reported while the SDK is not configured, or when the value equals the event
        // name mapped from the property name.
        if (!SdkAvailability.instance.isConfigured || propertyValue == EwEventSDK.mapEventName(propertyName)) {
            return
        }
        EwEventSDK.setUserStringProperty(application, propertyName, propertyValue)
        // Callers pass the item's append flag here; only then is the value also written to the
        // "abtest" property.
        if (isA) {
            EwEventSDK.getYifanPlatform().setUserProperty(application, "abtest", propertyValue)
        }
        // A null or empty string skips the "abtest_multi" property.
        if (!multiAbTest.isNullOrEmpty()) {
            EwEventSDK.getYifanPlatform().setUserProperty(application, "abtest_multi", multiAbTest)
        }
    }
}
