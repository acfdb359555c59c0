/*
 * Routes analytics events and user properties to Firebase, Umeng and the YF agent, either directly
 * or through sdkX, and keeps a thread-safe map of default event parameters. Each platform passes a
 * gate that checks a readiness flag set once in the constructor, the exclusivity flags on
 * EwEventSDK and a per-platform allow flag. Every event method copies or merges the defaults,
 * sends to each enabled platform and adds the returned platform values into a flag. It then
 * notifies listeners, the debugger, EventLogger and LogFacade, and finally calls
 * EwEventSDK.onEventLogged. addDefaultParam and removeDefaultParam also mirror the defaults into
 * Firebase and AppStatePool.
 */
package com.ixtafen.event.analytics

import android.content.Context
import android.os.Bundle

import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.debugger.EventDebugger
import com.ixtafen.pool.AppStatePool
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent

import app.analytics.EventLogger
import app.log.LogFacade
import listener.AnalyticsListener
import h3.PrefixedProperty
import prefs.SharedPrefs

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * 管理事件基本属性
 */
open class EventAnalytics(private val listeners: AnalyticsListener) {
  /** 线程安全的默认参数. */
  private val defaultParams: MutableMap<String, Any> = ConcurrentHashMap()

  /** 各平台是否可用. */
  private var firebaseReady = false
  private var umengReady = false
  private var yfReady = false
  /**
   * Set only if touching sdkX in initFlags does not throw; while it is false, isSdkXEnabled
   * returns false.
   */
  private var sdkxReady = false

  /** 是否允许使用对应平台. */
  private var firebaseAllowed = true
  private var umengAllowed = true
  private var yfAllowed = true
  private var sdkxAllowed = false

  init {
    // Runs before any gate is queried, because every is*Enabled check reads its ready flag first.
    initFlags()
    // 以 "pp_" 开头的 key 去掉前缀后交给 PrefixedProperty
    AppStatePool.instance.registerFactory { key: String ->
      if (key.startsWith("pp_")) {
        // substring(3) drops the three-character prefix, so "pp_level" builds
        // PrefixedProperty("level"); any other key gets null.
        PrefixedProperty(key.substring(3))
      } else {
        null
      }
    }
  }

  /** 初始化是否可用标志位. */
  private fun initFlags() {
    try {
      firebaseReady = true
    } catch (e: Throwable) { }
    try {
      umengReady = true
    } catch (e: Throwable) { }
    try {
      yfReady = true
    } catch (e: Throwable) { }
    try {
      // sdkX 不可用时此处抛出异常，sdkxReady 保持 false
      sdkX.javaClass
      sdkxReady = true
    } catch (e: Throwable) { }
  }

  /** 是否走 SDKX 路由. */
  fun isSdkXEnabled() = if (!sdkxReady) false else sdkxAllowed

  /** Firebase 是否允许使用. */
  private fun isFirebaseEnabled(): Boolean {
    if (!firebaseReady) return false
    // This platform's own exclusivity wins over firebaseAllowed; after that, another platform's
    // exclusivity disables it.
    if (EwEventSDK.firebasePlatform.onlyThisPlatform) return true
    if (EwEventSDK.umengPlatform.onlyThisPlatform || EwEventSDK.yifanPlatform.onlyThisPlatform) return false
    return firebaseAllowed
  }

  /** Umeng 是否允许使用. */
  protected fun isUmengEnabled(): Boolean {
    if (!umengReady) return false
    if (EwEventSDK.umengPlatform.onlyThisPlatform) return true
    // Opt-out is checked after Umeng's own exclusivity, so an exclusive Umeng still sends even
    // when optOut is true.
    if (optOut) return false
    if (EwEventSDK.firebasePlatform.onlyThisPlatform || EwEventSDK.yifanPlatform.onlyThisPlatform) return false
    return umengAllowed
  }

  /** YF 是否允许使用. */
  protected fun isYfEnabled(): Boolean {
    if (!yfReady) return false
    if (EwEventSDK.yifanPlatform.onlyThisPlatform) return true
    if (EwEventSDK.firebasePlatform.onlyThisPlatform || EwEventSDK.umengPlatform.onlyThisPlatform) return false
    return yfAllowed
  }


  /** 对应平台发送事件. */
  private fun logFirebase(context: Context, event: String, params: MutableMap<String, Any>?): Int {
    if (!isFirebaseEnabled()) return 0
    // With sdkX routing the raw map is passed; otherwise toBundle builds a Bundle, and a null map
    // gives a null Bundle.
    if (isSdkXEnabled()) {
      sdkX.trackEvent(EventEndPoint.FIREBASE, event, params)
    } else {
      FirebaseAnalytics.getInstance(context).logEvent(event, params?.let { toBundle(it) })
    }
    // The caller adds this value into its flag; a disabled platform contributes 0.
    return EwEventSDK.firebasePlatform.value
  }
  /** 对应平台发送事件. */
  private fun logUmeng(context: Context, event: String, params: MutableMap<String, Any>?): Int {
    if (!isUmengEnabled()) return 0
    if (isSdkXEnabled()) {
      sdkX.trackEvent(EventEndPoint.UMENG, event, params)
    } else {
      // With no parameters the plain onEvent call is used; otherwise the map is sent as an event
      // object.
      if (params == null) {
        MobclickAgent.onEvent(context, event)
      } else {
        MobclickAgent.onEventObject(context, event, params)
      }
    }
    return EwEventSDK.umengPlatform.value
  }
  /** 对应平台发送事件. */
  private fun logYf(event: String, params: MutableMap<String, Any>?): Int {
    if (!isYfEnabled()) return 0
    if (isSdkXEnabled()) {
      sdkX.trackEvent(EventEndPoint.YF, event, params)
    } else {
      YFDataAgent.trackEvents(event, params)
    }
    return EwEventSDK.yifanPlatform.value
  }

  /** 添加默认参数. */
  fun addDefaultParam(context: Context, key: String, value: Any) {
    defaultParams[key] = value
    // The whole default map is converted and pushed each time, so Firebase always gets the current
    // set rather than only the new key.
    if (isFirebaseEnabled()) {
      FirebaseAnalytics.getInstance(context)
        .setDefaultEventParameters(toBundle(defaultParams))
    }
    // Key and value are also stored in AppStatePool; removeDefaultParam resets that entry.
    AppStatePool.instance.setValue(key, value)
    LogFacade.ifEnabled()?.log("添加默认埋点参数", "$key=$value")
  }

  /** 移除默认参数. */
  fun removeDefaultParam(context: Context, key: String) {
    AppStatePool.instance.getWithDefault(key).reset(null)
    // removedValue is null when the key was absent, which the log then shows as key->null.
    val removedValue = defaultParams.remove(key)
    if (isFirebaseEnabled()) {
      FirebaseAnalytics.getInstance(context)
        .setDefaultEventParameters(toBundle(defaultParams))
    }
    LogFacade.ifEnabled()?.log("移除默认埋点参数", "$key->$removedValue")
  }

  /** 触发一个独立事件. */
  fun logEvent3(context: Context, event: String) {
    // The copy keeps later default changes out of this event; with no defaults, Umeng, YF and
    // listeners get null.
    val params = if (defaultParams.isNotEmpty()) HashMap(defaultParams) else null

    // flag is the sum of the values returned by the three senders, so with only Umeng and YF
    // enabled it equals umengPlatform.value + yifanPlatform.value.
    var flag = 0
    // Firebase gets null here because defaults reach it through setDefaultEventParameters in
    // addDefaultParam.
    flag += logFirebase(context, event, null)
    flag += logUmeng(context, event, params)
    flag += logYf(event, params)
    listeners.notifyListeners { onEvent(event, params) }
    EventDebugger.trackEvent(context, event, params)

    EventLogger.logEvent(event, params, flag)
    LogFacade.ifEnabled()?.log(event, LogFacade.platforms(flag))

    EwEventSDK.onEventLogged()
  }

  /** 触发一个带字符串参数的事件. */
  fun trackEvent2(context: Context, event: String, params: Map<String, Any>) {
    // 合并默认参数：defaultParams（默认）+ params（传入）
    val merged = HashMap(defaultParams).apply { putAll(params) }
    var flag = 0
    // putAll lets passed params override defaults with the same key, so defaults {a=1} and params
    // {a=2, b=3} give {a=2, b=3}.
    flag += logFirebase(context, event, merged)
    flag += logUmeng(context, event, merged)
    flag += logYf(event, merged)
    listeners.notifyListeners { onEvent(event, merged) }
    EventDebugger.trackEvent(context, event, merged)

    EventLogger.logEvent(event, merged, flag)
    LogFacade.ifEnabled()?.log(event, merged, LogFacade.platforms(flag))

    EwEventSDK.onEventLogged()
  }

  /** 触发一个带Bundle参数的事件. */
  fun trackEventBundle(context: Context, event: String, params: Bundle) {
    // 合并默认参数：defaultParams（默认）+ params（传入）
    val merged = HashMap(defaultParams).apply { params.copyBundleInto(this) }

    // copyBundleInto skips Bundle entries whose value is null, so a default with the same key is
    // kept rather than removed.
    var flag = 0
    flag += logFirebase(context, event, merged)
    flag += logUmeng(context, event, merged)
    flag += logYf(event, merged)
    listeners.notifyListeners { onEvent(event, merged) }
    EventDebugger.trackEvent(context, event, merged)

    EventLogger.logEvent(event, merged, flag)
    LogFacade.ifEnabled()?.log(event, merged, LogFacade.platforms(flag))

    EwEventSDK.onEventLogged()
  }

  /** 将一个kv设置为一个用户属性. */
  open fun setUserProperty3(context: Context, propertyName: String, propertyValue: Any) {
    var serverFlag = 0
    val text = propertyValue.toString()
    if (isFirebaseEnabled()) {
      // sdkX receives the raw value, while direct Firebase receives its toString text.
      if (sdkxReady) {
        sdkX.setUserProperty(EventEndPoint.FIREBASE, propertyName, propertyValue)
      } else {
        FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, text)
      }
      serverFlag += EwEventSDK.firebasePlatform.value
    }
    // Umeng is not set here, so only Firebase and YF can add to serverFlag.
    if (isYfEnabled()) {
      if (sdkxReady) {
        sdkX.setUserProperty(EventEndPoint.YF, propertyName, propertyValue)
      } else {
        // YF receives a one-entry map holding the original, unconverted value.
        YFDataAgent.trackUserSet(mapOf(propertyName to propertyValue))
      }
      serverFlag += EwEventSDK.yifanPlatform.value
    }

    // 本地保存
    SharedPrefs.putValue(propertyName, text, "ew_analytics")
    // The string form was saved under the ew_analytics store whether or not any platform accepted
    // it, and prefixKey reads it back; listeners and the logger get that string too.
    listeners.notifyListeners { onUserProperty(propertyName, text) }
    EventDebugger.trackAttribute(context, propertyName, propertyValue.toString())

    EventLogger.logNamedEvent(propertyName, text, serverFlag)

    LogFacade.ifEnabled()?.log("设置用户属性", "$propertyName=$text", LogFacade.platforms(serverFlag))

  }

  /** 从本地存储读取 name 对应的值. */
  fun prefixKey(name: String) = SharedPrefs.getString(name, "ew_analytics")

  // ---------------- Utils ----------------

  private fun Bundle.copyBundleInto(dst: HashMap<String, Any>): HashMap<String, Any> {
    // Keys with a null value are skipped, because the target map holds only non-null values.
    for (k in keySet()) {
      val v = get(k)
      when (v) {
        null -> {}
        else -> dst[k] = v
      }
    }
    return dst
  }

  private fun toBundle(map: MutableMap<String, Any>): Bundle {
    val b = Bundle()
    for ((k, v) in map) {
      // Supported primitive types keep their Bundle type; any other value, such as a list, is
      // stored as its toString text.
      when (v) {
        is String -> b.putString(k, v)
        is Int -> b.putInt(k, v)
        is Long -> b.putLong(k, v)
        is Float -> b.putFloat(k, v)
        is Double -> b.putDouble(k, v)
        is Boolean -> b.putBoolean(k, v)
        else -> b.putString(k, v.toString())
      }
    }
    return b
  }

  /**
   * optOut lives in the companion, so it is shared by every instance; only isUmengEnabled reads
   * it.
   */
  companion object {

    /** 为 true 时不使用 Umeng（Umeng 独占时除外）. */
    private var optOut = false

  }
}
