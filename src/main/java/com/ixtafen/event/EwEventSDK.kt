/*
 * Exposes static logging calls that all forward to one EventAnalytics, built over an
 * AnalyticsListener when the object is first used. Adding or removing default parameters, logging
 * an event with no params, a Map or a Bundle, and setting user properties each map to one
 * EventAnalytics method. EventPlatform entries offer the same calls but wrap each one in
 * runOnlyThisPlatform. That wrapper sets the entry's thread-local onlyThisPlatform flag to true
 * for the duration of the forwarded call.
 */
package com.ixtafen.event

import android.content.Context
import android.os.Bundle
import com.ixtafen.event.analytics.EventAnalytics
import tracker.EventTracker
import listener.AnalyticsListener

/**
 * Entry point for logging analytics events.
 */
object EwEventSDK {

    /**
     * The value last saved for user property [name], or null.
     */
    @JvmStatic
    fun mapEventName(name: String): String? = analytics.prefixKey(name)

    enum class EventPlatform(val value: Int) {
        // The values are distinct powers of two (1, 2 and 4), so entries can be combined into one
        // bitmask.
        FIREBASE(1), UMENG(1 shl 1), YIFAN(1 shl 2);

        // Each entry holds its own ThreadLocal, so one platform's flag is independent of the other
        // platforms and of other threads. A thread that never set the flag reads false.
        private val onlyThisPlatformFlag = object : ThreadLocal<Boolean>() {
            override fun initialValue(): Boolean = false
        }

        var onlyThisPlatform: Boolean
            get() = onlyThisPlatformFlag.get() ?: false
            set(value) = onlyThisPlatformFlag.set(value)

        // The flag is kept per thread, so only calls on the same thread see it.
        private inline fun runOnlyThisPlatform(crossinline block: () -> Unit) {
            // The finally block resets the flag even when the forwarded call throws, so a failure
            // doesn't leave later calls on this thread marked.
            onlyThisPlatform = true
            try {
                block()
            } finally {
                onlyThisPlatform = false
            }
        }

        // Each method calls the matching top-level EwEventSDK method. The only difference from
        // calling EwEventSDK directly is the flag set around the call.
        fun addDefaultEventParameters(context: Context, key: String, value: Any) =
            runOnlyThisPlatform { EwEventSDK.addDefaultParameter(context, key, value) }

        fun logEvent(context: Context, event: String) {
            runOnlyThisPlatform { EwEventSDK.logEvent(context, event) }
        }

        fun removeDefaultEventParameters(context: Context, key: String) =
            runOnlyThisPlatform { EwEventSDK.removeDefaultParameter(context, key) }

        fun setUserProperty(
            context: Context,
            propertyName: String,
            propertyValue: Any
        ) = runOnlyThisPlatform { EwEventSDK.setUserProperty(context, propertyName, propertyValue) }

        fun logEvent(context: Context, event: String, params: Bundle) {
            runOnlyThisPlatform { EwEventSDK.logEvent(context, event, params) }
        }

        fun logEvent(context: Context, event: String, params: Map<String, Any>) {
            runOnlyThisPlatform { EwEventSDK.logEvent(context, event, params) }
        }
    }

    @JvmStatic
    val firebasePlatform = EventPlatform.FIREBASE
    @JvmStatic
    val umengPlatform = EventPlatform.UMENG
    @JvmStatic
    val yifanPlatform = EventPlatform.YIFAN
    @JvmStatic
    val legacyTracker: EventTracker?
        get() = null

    private var platforms: Array<EventPlatform> = emptyArray()

    private var analyticsProvider: AnalyticsListener = AnalyticsListener()
    /**
     * analytics is built from the provider when the object is initialized, and every logging
     * method below goes through it.
     */
    private var analytics: EventAnalytics = EventAnalytics(analyticsProvider)

    /**
     * add a default parameter for every event which will log
     */
    @JvmStatic
    fun addDefaultParameter(context: Context, key: String, value: Any) =
        analytics.addDefaultParam(context, key, value)

    @JvmStatic
    fun removeDefaultParameter(context: Context, key: String) =
        analytics.removeDefaultParam(context, key)

    /**
     * log a event
     */
    @JvmStatic
    fun logEvent(context: Context, event: String) = analytics.logEvent3(context, event)

    /**
     * Map variant. The Bundle variant goes to trackEventBundle, and the no-params variant goes to
     * logEvent3.
     */
    @JvmStatic
    fun logEvent(context: Context, event: String, params: Map<String, Any>) =
        analytics.trackEvent2(context, event, params)

    @JvmStatic
    fun logEvent(context: Context, event: String, params: Bundle) =
        analytics.trackEventBundle(context, event, params)

    /**
     * set user property
     */
    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) =
        analytics.setUserProperty3(context, propertyName, propertyValue)

    /**
     * In case user wants to set a user String property
     */
    @JvmStatic
    fun setUserStringProperty(context: Context, propertyName: String, propertyValue: String) =
        setUserProperty(context, propertyName, propertyValue)

}
