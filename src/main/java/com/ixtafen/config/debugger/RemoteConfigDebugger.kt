/*
 * A singleton that builds the remote-config section of the debugger and keeps one ConfigItem row
 * per key. Its init runs on first access. If the debugger is available and enabled, it registers
 * an "app_config" Group holding the log switch, a modify switch, a single-key lookup and a bulk
 * JSON edit action. Otherwise group and modifySwitch stay null, and updateConfigValue and the
 * modify checks do nothing. ConfigItem and the JSON action both store edits in
 * DebuggerDataManager.POOL under "config_" plus the key.
 */
package com.ixtafen.config.debugger

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.config.SdkAvailability
import app.config2.ConfigValue
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.DebuggerHelper
import com.ixtafen.debugger.item.BoolValueInfo
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.SimpleInfo
import com.ixtafen.debugger.util.DefaultGroup
import com.ixtafen.debugger.util.LogHelper
import com.fineboost.sdk.cconfig.YFRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.umeng.cconfig.UMRemoteConfig
import logging2.DebugLog
import org.json.JSONException
import org.json.JSONObject

object RemoteConfigDebugger {
    /**
     * Maps each key to its row; a row is created once and later updated in place.
     */
    private val configValues = HashMap<String, ConfigItem>()
    /**
     * Assigned only in init, and null when the debugger is off; updateConfigValue relies on that
     * null to do nothing.
     */
    private var group: Group?
    private var modifySwitch: BoolValueInfo?
    fun getConfigValues() = configValues
    /**
     * Reuses the known row or creates, records and appends a new one. setConfigValue returns Unit,
     * which is non-null, so the elvis branch runs only for unknown keys. For example, two calls
     * for "a" leave one row holding the second value.
     */
    fun updateConfigValue(key: String, value: ConfigValue) {
        if (!SdkAvailability.isDebuggerAvailable) return
        group?.let { g ->
            configValues[key]?.setConfigValue(value)
                ?: ConfigItem(key, value).also { item ->
                    configValues[key] = item
                    g.add(item)
                }
        }
    }

    /**
     * Both version methods also require DebuggerDataManager.enable, and they add nothing if
     * libGroup is null.
     */
    fun addYFRemoteVersion() {
        if (!SdkAvailability.isDebuggerAvailable || !DebuggerDataManager.enable) return
        DefaultGroup.libGroup?.add(SimpleInfo("一帆在线参数--" + YFRemoteConfig.getVersion()))
    }

    fun addUMRemoteVersion() {
        if (!SdkAvailability.isDebuggerAvailable || !DebuggerDataManager.enable) return
        DefaultGroup.libGroup?.add(SimpleInfo("友盟在线参数(abtest)--" + UMRemoteConfig.getVersion()))
    }

    init {
        if (SdkAvailability.isDebuggerAvailable && DebuggerDataManager.enable) {
            DebugLog.setHelper(LogHelper("EwAnalyticsLog-Config", "在线参数"))
            val grp = Group("在线参数")
            DebuggerDataManager["app_config"] = grp
            // Added only when the LogHelper installed just above exposes a debug switch.
            DebugLog.getHelper()?.debugSwitch?.let {
                grp.add(it)
            }
            // Starts off; the bulk JSON action turns it on after storing values.
            modifySwitch = BoolValueInfo("修改在线参数", false, "config_switch")
            grp.add(modifySwitch!!)
            grp.add(SimpleInfo("获取指定参数") {
                val editText = DebuggerHelper.getEditText(it)
                AlertDialog.Builder(it)
                    .setTitle("输入需要获取的参数key")
                    .setView(editText)
                    .setNegativeButton("firebase直取") { _, _ ->
                        val key = editText.text.toString().trim()
                        if (key.isNotBlank()) {
                            val value = FirebaseRemoteConfig.getInstance().getValue(key)
                            // Maps Firebase's three source constants to labels; any other code is
                            // shown as unknown.
                            val source = when (value.source) {
                                FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> "系统默认值"
                                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> "应用内默认值"
                                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> "服务器返回值"
                                else -> "未知"
                            }
                            Toast.makeText(it, "${source} --> ${value.asString()}", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Toast.makeText(it, "无效key", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .setPositiveButton("获取") { _, _ ->
                        val key = editText.text.toString().trim()
                        if (key.isNotBlank()) {
                            // Goes through EwConfigSDK, whose ValueSource covers the forced and
                            // condition cases Firebase has no notion of.
                            EwConfigSDK.getConfig(key).also { config ->
                                val source = when (config.valueSource) {
                                    ValueSource.STATIC -> "应用内默认值"
                                    ValueSource.STATIC_FOR_USE -> "应用内默认使用值"
                                    ValueSource.LOCAL_CONFIG -> "本地配置值"
                                    ValueSource.LOCAL_SAVED -> "上次使用值"
                                    ValueSource.REMOTE -> "服务器返回值"
                                    ValueSource.CONDITION -> "服务器条件匹配"
                                    ValueSource.FORCE_APP -> "应用内限定值"
                                    ValueSource.FORCE_REMOTE -> "服务器限定值"
                                    ValueSource.FORCE_ADB -> "ADB限定值"
                                    ValueSource.FORCE_DEBUG -> "调试限定值"
                                }
                                Toast.makeText(it, "${source} --> ${config.getString()}", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        } else {
                            Toast.makeText(it, "无效key", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .show()
            })
            // Set only after the built-in entries are added, so config rows from updateConfigValue
            // always follow them.
            group = grp
            // Attached only if an "appInfo" group is already registered; if none is, the bulk
            // action is skipped silently.
            DebuggerDataManager["appInfo"]?.add(SimpleInfo("批量修改在线参数(ABTest)") {
                val editText = DebuggerHelper.getEditText(it)
                AlertDialog.Builder(it)
                    .setTitle("输入配置的json")
                    .setView(editText)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("配置") { _, _ ->
                        val json = editText.text.toString().trim()
                        if (json.isNotBlank()) {
                            // On malformed JSON, a toast is shown and the lambda returns before
                            // anything is written.
                            val main = try {
                                JSONObject(json)
                            } catch (e: JSONException) {
                                Toast.makeText(it, "无效json", Toast.LENGTH_SHORT).show()
                                return@setPositiveButton
                            }
                            val keys = main.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                // With org.json, a JSON null comes back as JSONObject.NULL rather
                                // than Kotlin null, so it is stored as the text "null". For
                                // example, {"a":1,"b":"x"} stores "1" under config_a and "x" under
                                // config_b.
                                main.opt(key)?.let { value ->
                                    DebuggerDataManager.POOL["config_$key"] = value.toString()
                                    // Turns the switch on for each stored key, so bulk edits leave
                                    // modification enabled, as a manual toggle would.
                                    modifySwitch?.value = true
                                }
                            }
                        }
                    }
                    .show()
            })
        } else {
            // Both stay null here, which updateConfigValue, ConfigItem and isModifySwitchOn read
            // as "debugger off".
            group = null
            modifySwitch = null
        }
    }

    fun getModifySwitch() = modifySwitch
    /**
     * Unlike getModifySwitch, this also rechecks SDK availability; it is false when the switch is
     * null.
     */
    fun isModifySwitchOn(): Boolean {
        return SdkAvailability.isDebuggerAvailable && modifySwitch?.value == true
    }
}
