/*
 * Keeps a key-to-string mirror of config values, stored as one JSON object in the "ew_analytics"
 * preferences, and reconciles it on every load with debug overrides and the selected platform's
 * values. Construction reads the stored JSON into the cache and then initializes the platform.
 * loadValue picks the value to return and writes it back through saveValue when its source is
 * saveAble. It then logs the source and reports the result to the platform and the debugger.
 * saveValue updates the in-memory cache at once and rewrites the whole JSON blob to preferences.
 */
package com.ixtafen.config.core

import android.app.Application
import androidx.core.content.edit
import appconfig.BuildCounter
import app.config2.ConfigValue
import app.config2.StaticConfigValue
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.RemoteConfigDebugger
import org.json.JSONObject
import logging2.DebugLog
import prefs.SharedPrefs
import listener.ConfigListener

@Suppress("DuplicatedCode")
internal class CachedConfig(application: Application, source: EwConfigSDK.RemoteSource, listener: ConfigListener): ConfigBase(when (source) {
    EwConfigSDK.RemoteSource.FIREBASE -> 1
    EwConfigSDK.RemoteSource.UMENG -> 2
    EwConfigSDK.RemoteSource.YIFAN -> 3
    EwConfigSDK.RemoteSource.SDKX -> 4
}) {
    // Set while saveValue is writing; a nested saveValue call during that window only updates the
    // cache and queues its key.
    private var saving = false
    private val cache = HashMap<String, String>()
    // Keys updated during a write; they are copied into json at the start of the next non-nested
    // saveValue, not at the end of the current one.
    private val pendingKeys = HashSet<String>()
    private val prefs = SharedPrefs.getSharedPreferences("ew_analytics")!!
    // Loaded once per instance from the platform's dataName key; every later save mutates this
    // object and serializes it whole.
    private val json = (prefs.getString(platform.dataName, "{}") ?: "{}").let {
        var data = it
        // Older builds stored the data under "config_data"
        if (BuildCounter.counter < 42 && data.length == 2) {
            data = prefs.getString("config_data", "{}") ?: "{}"
            if (data.length > 2) {
                prefs.edit {
                    putString(platform.dataName, data)
                }
            }
        }
        // Corrupt stored text yields an empty object instead of failing construction.
        try {
            JSONObject(data)
        } catch (e: Exception) {
            JSONObject()
        }
    }
    
    init {
        json.keys().forEach {
            cache[it] = json.optString(it)
        }

        // The cache is filled first, so getCachedValue already returns stored values when
        // initialize runs.
        platform.initialize(application, listener)
    }
    
    override fun saveValue(key: String, value: String) {
        // The cache changes even if the write below is deferred or fails, so getCachedValue always
        // shows the newest value.
        cache[key] = value
        if (saving) {
            pendingKeys.add(key)
            return
        }
        saving = true
        try {
            if (pendingKeys.isNotEmpty()) {
                // The set is copied and cleared before iteration, so a key queued while these puts
                // run is kept for a later call.
                HashSet(pendingKeys).also { pendingKeys.clear() }.forEach {
                    cache[it]?.let { v -> json.put(it, v) }
                }
            }
            json.put(key, value)
            prefs.edit {
                putString(platform.dataName, json.toString())
            }
        } catch (e: Exception) {}
        saving = false
    }
    
    fun getCachedValue(key: String): String? = cache[key]

    // Example: with cached "a" and a REMOTE value "b", getAbTestFlag false returns "a" tagged
    // FORCE_REMOTE and saves nothing, while true saves "b" and returns it as FORCE_REMOTE.
    override fun loadValue(key: String, defaultValue: String): ConfigValue {
        DebugLog.ifEnabled()?.log("开始获取参数["+key+"]")
        val cached = getCachedValue(key)?.let {
            StaticConfigValue(EwConfigSDK.ValueSource.LOCAL_SAVED, it)
        }
        var value = getDebugOverride(key) ?: platform.getConfigValue(key)?.takeUnless { it.string.isBlank() }
        // Values ranked at FORCE_ADB or above skip everything below and are neither saved nor
        // compared with the cache.
        if (value == null || value.valueSource.value < EwConfigSDK.ValueSource.FORCE_ADB.value) {
            if (cached != null) {
                if (value != null) {
                    // Sources ranked below REMOTE, or a value equal to the cached string, are kept
                    // as loaded.
                    if (value.valueSource.value < EwConfigSDK.ValueSource.REMOTE.value || cached.string == value.string) {
                        if (value.valueSource.saveAble) saveValue(key, value.string)
                    } else {
                        // A remote value that differs from the cache is settled by getAbTestFlag:
                        // true adopts it, false keeps the cached value, null runs the app-forced
                        // path.
                        when (platform.getAbTestFlag(key)) {
                            true -> {
                                EwConfigSDK.getLegacyConfig()
                                EwConfigSDK.getLegacyListener()
                                if (value.valueSource.saveAble) saveValue(key, value.string)
                                value = StaticConfigValue(EwConfigSDK.ValueSource.FORCE_REMOTE, value.string)
                            }
                            false -> {
                                cached.source = EwConfigSDK.ValueSource.FORCE_REMOTE
                                value = cached
                            }
                            else -> {
                                // The legacy calls run while the value is marked forced with
                                // source FORCE_APP; detachFallback may then supply a replacement.
                                value.forced = true
                                value.valueSource = EwConfigSDK.ValueSource.FORCE_APP
                                EwConfigSDK.getLegacyConfig()
                                EwConfigSDK.getLegacyListener()
                                value.forced = false
                                value.detachFallback()?.let {
                                    value = it
                                }
                                // Saved only when the final string differs from the cache.
                                if (value.string != cached.string && value.valueSource.saveAble) saveValue(key, value.string)
                            }
                        }
                    }
                } else {
                    value = cached
                }
            } else {
                // Remembers whether the platform supplied a value before the fallbacks below
                // replace it.
                val platformValue = value
                if (value == null) {
                    // With no cache and no platform value, ConfigStore.primaryCache is tried as
                    // LOCAL_CONFIG, then the caller's default as STATIC.
                    value = ConfigStore.primaryCache[key]?.let {
                        StaticConfigValue(
                            EwConfigSDK.ValueSource.LOCAL_CONFIG,
                            it
                        )
                    }  ?: StaticConfigValue(EwConfigSDK.ValueSource.STATIC, defaultValue)
                }
                // Skipped only when the platform supplied a value and getAbTestFlag returns
                // exactly true.
                if (platform.getAbTestFlag(key) != true || platformValue == null) {
                    value.forced = true
                    value.valueSource = EwConfigSDK.ValueSource.FORCE_APP
                    EwConfigSDK.getLegacyConfig()
                    EwConfigSDK.getLegacyListener()
                    value.forced = false
                    value.detachFallback()?.let {
                        value = it
                    }
                }
                // Unlike the cached branch, an empty string is never persisted here.
                if (value.valueSource.saveAble && value.string.isNotEmpty()) saveValue(key, value.string)
            }
        }
        value.let {
            DebugLog.ifEnabled()?.log("$key=${it.string}", when (it.valueSource) {
                EwConfigSDK.ValueSource.STATIC -> "来源:默认值"
                EwConfigSDK.ValueSource.STATIC_FOR_USE -> "来源:默认使用值"
                EwConfigSDK.ValueSource.LOCAL_CONFIG -> "来源:本地配置"
                EwConfigSDK.ValueSource.LOCAL_SAVED -> "来源:本地记录"
                EwConfigSDK.ValueSource.REMOTE -> "来源:服务器(${platform.platformName})"
                EwConfigSDK.ValueSource.CONDITION -> "来源:服务器条件匹配(${platform.platformName})"
                EwConfigSDK.ValueSource.FORCE_ADB -> "来源:adb命令设置"
                EwConfigSDK.ValueSource.FORCE_APP -> "来源:应用限制"
                EwConfigSDK.ValueSource.FORCE_REMOTE -> "来源:服务器限制(${platform.platformName})"
                EwConfigSDK.ValueSource.FORCE_DEBUG -> "来源:控制台限制"
            })
        }
        // The third argument is true when no saved value existed for the key before this load.
        platform.onConfigUpdated(key, value, cached == null)
        RemoteConfigDebugger.updateConfigValue(key, value)
        return value
    }
}
