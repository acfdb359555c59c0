/*
 * Shows one remote-config key and its current ConfigValue as a row in the debugger list. A tap
 * shows the key, the value and a label for where the value came from, and copies the value to the
 * clipboard. A long press opens an edit dialog only when RemoteConfigDebugger's modify switch is
 * on; the dialog title says the change takes effect after a restart. A saved edit is written to
 * DebuggerDataManager.POOL under "config_" plus the key. RemoteConfigDebugger.updateConfigValue
 * keeps the row object and swaps its value through setConfigValue.
 */
package com.ixtafen.config.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v4.media.a_2
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.config2.ConfigValue
import com.ixtafen.analytics.config.R
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.RecyclerItem

class ConfigItem(private val configKey: String, private var configValue: ConfigValue) :
    RecyclerItem(null), View.OnClickListener {
    /**
     * Matches either a raw key string or another ConfigItem, comparing keys only, so two items for
     * the same key match even when their values differ.
     */
    override fun matchesKey(key: Any?): Boolean {
        return when (key) {
            is String -> configKey == key
            is ConfigItem -> {
                configKey == key.configKey
            }
            else -> false
        }
    }

    fun getConfigValue() = configValue
    fun getConfigKey() = configKey
    fun setConfigValue(value: ConfigValue) {
        configValue = value
    }

    init {
        setOnLongClick {
            val context = it.context
            // A null switch, which is what the debugger has when it is unavailable, counts as off
            // and leads to the hint dialog.
            if (RemoteConfigDebugger.getModifySwitch()?.value == true) {//允许修改
                val editText =
                    LayoutInflater.from(context)
                        .inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
                // Kept so the positive button can skip writing when nothing changed; the typed
                // text is trimmed before the comparison, but this value is not.
                val oldValue = configValue.getString()
                editText.setText(configValue.getString())
                AlertDialog.Builder(context)
                    .setTitle("修改在线参数值-重启后生效")
                    .setView(editText)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("修改") { _, _ ->
                        val str = editText.text.toString().trim()
                        if (str != oldValue)
                            // Only the shared pool gets the new text; configValue on this row
                            // stays as it was.
                            DebuggerDataManager.POOL["config_$configKey"] = str
                    }
                    .show()
            } else {
                AlertDialog.Builder(context)
                    .setMessage("需先开启\"修改在线参数\"方可修改")
                    .show()
            }
        }
    }

    override fun onClick(v: View?) {
        // Ignores clicks from a view whose tag is bound to a different item.
        if (v == null || v.tag != this) return
        val context = v.context
        // The when over valueSource covers every ValueSource case and has no else, so adding a
        // case to that enum stops this from compiling until a label is added here.
        val message = "key：\t$configKey\n值：\t${configValue.getString()}\n值来源：\t${
            when (configValue.valueSource) {
                ValueSource.STATIC -> "应用内默认值"
                ValueSource.LOCAL_CONFIG -> "本地配置值"
                ValueSource.LOCAL_SAVED -> "上次使用值"
                ValueSource.REMOTE -> "服务器返回值"
                ValueSource.STATIC_FOR_USE -> "应用内默认使用值"
                ValueSource.CONDITION -> "服务器条件匹配"
                ValueSource.FORCE_APP -> "应用内限定值"
                ValueSource.FORCE_REMOTE -> "服务器限定值"
                ValueSource.FORCE_ADB -> "ADB限定值"
                ValueSource.FORCE_DEBUG -> "调试限定值"
            }
        }\n"
        a_2.do__2(RemoteConfigDebugger.getConfigValues().get(configKey))
        AlertDialog.Builder(context)
            .setMessage("$message(值已复制到粘贴板)")
            .show().also {
                // The clipboard gets the string form of configValue, set right after the dialog is
                // shown.
                val manager = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                manager.setPrimaryClip(ClipData.newPlainText(null, "$configValue"))
            }
    }
}
