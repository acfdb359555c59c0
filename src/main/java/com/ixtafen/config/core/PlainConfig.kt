/*
 * Reads config values without local persistence: each load takes a debug override, else a
 * non-blank platform value, else the default tagged STATIC. After the legacy calls the value's
 * original source is restored. The platform is always told the key is new because there is no
 * cache to compare against.
 */
package com.ixtafen.config.core

import app.config2.ConfigValue
import app.config2.StaticConfigValue
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.RemoteConfigDebugger
import logging2.DebugLog

internal class PlainConfig(sourceType: Int) : ConfigBase(sourceType) {
    override fun loadValue(key: String, defaultValue: String): ConfigValue {
        // Blank platform values count as absent, so they fall through to the default.
        val result = getDebugOverride(key) ?: platform.getConfigValue(key)?.takeUnless { it.string.isBlank() }
        ?: StaticConfigValue(EwConfigSDK.ValueSource.STATIC, defaultValue)
        result.let { value ->
            val loadedSource = value.valueSource
            // The source is FORCE_APP only while the two legacy calls run, then restored, so the
            // logging here and the STATIC check in ConfigBase.resolve see the loaded source.
            value.forced = true
            value.valueSource = EwConfigSDK.ValueSource.FORCE_APP
            EwConfigSDK.getLegacyListener()
            EwConfigSDK.getLegacyConfig()
            value.valueSource = loadedSource
            value.forced = false
            DebugLog.ifEnabled()?.log("$key=${value.string}", when (value.valueSource) {
                EwConfigSDK.ValueSource.STATIC -> "来源(Def):默认值"
                EwConfigSDK.ValueSource.STATIC_FOR_USE -> "来源(Def):默认使用值"
                EwConfigSDK.ValueSource.LOCAL_CONFIG -> "来源(Def):本地配置"
                EwConfigSDK.ValueSource.LOCAL_SAVED -> "来源(Def):本地记录"
                EwConfigSDK.ValueSource.REMOTE -> "来源(Def):服务器(${platform.platformName})"
                EwConfigSDK.ValueSource.CONDITION -> "来源(Def):服务器条件匹配(${platform.platformName})"
                EwConfigSDK.ValueSource.FORCE_ADB -> "来源(Def):adb命令设置"
                EwConfigSDK.ValueSource.FORCE_APP -> "来源(Def):应用限制"
                EwConfigSDK.ValueSource.FORCE_REMOTE -> "来源(Def):服务器限制(${platform.platformName})"
                EwConfigSDK.ValueSource.FORCE_DEBUG -> "来源(Def):控制台限制"
            })
        }
        platform.onConfigUpdated(key, result, true)
        RemoteConfigDebugger.updateConfigValue(key, result)
        return result
    }
}
