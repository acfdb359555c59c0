package com.ixtafen.policy.util

import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.BoolValueInfo
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.ValueInfo
import com.ixtafen.debugger.util.LogHelper
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.pool2.R
import java.util.Calendar
import logging.Logger2
import ui.click.ClickableItem

internal object DebugPolicyConfig {
    /**
     * Touching the class probes whether the debugger library is present; Throwable also catches
     * NoClassDefFoundError.
     */
    private val debuggerPresent = try {
        DebuggerDataManager::class.java
        true
    } catch (e: Throwable) {
        false
    }

    /**
     * Defaults come from system properties, read once when this object is first loaded.
     */
    private val localTimeDefault: Boolean = readBoolProperty("debug.ewpolicy.localTime")
    private val skipAuthDefault: Boolean = readBoolProperty("debug.ewpolicy.skipAuth")
    /**
     * Converted once at load: a property of 20 gives the moment exactly 20 years before that load,
     * not before each read.
     */
    private val ageBirthTimeDefault: Long? = readIntProperty("debug.ewpolicy.age")?.let {
        val cal = Calendar.getInstance()
        cal.add(Calendar.YEAR, -it)
        cal.time.time
    }

    private var localTimeInfo: BoolValueInfo? = null
    private var skipAuthInfo: BoolValueInfo? = null
    /**
     * 年龄信息。大于0为具体的年龄
     */
    var ageInfo: ValueInfo? = null
        private set

    /**
     * The debugger entry wins once it exists; without the debugger it stays null and the property
     * default applies.
     */
    val isLocalTimeEnabled: Boolean
        get() = localTimeInfo?.value ?: localTimeDefault

    val isSkipAuthEnabled: Boolean
        get() = skipAuthInfo?.value ?: skipAuthDefault

    val birthTimeMillis: Long?
        get() {
            // The default of -1 or 0 falls back to the property-based birth time, which may itself
            // be null.
            val age = (ageInfo?.value as Number?)?.toInt() ?: 0
            return if (age > 0) {
                val cal = Calendar.getInstance()
                cal.add(Calendar.YEAR, -age)
                cal.time.time
            } else ageBirthTimeDefault
        }

    init {
        // All debugger entries are created only when the library is present and enabled; otherwise
        // the info fields stay null.
        if (debuggerPresent && DebuggerDataManager.enable) {
            Logger2.logHelper = LogHelper("policyLog", "实名/隐私")
            val group = Group("隐私/实名组件")
            DebuggerDataManager.set("app_policy", group)
            val localTimeInfo = BoolValueInfo("允许修改本地时间", localTimeDefault, "policy_localTime", { view ->
                AlertDialog.Builder(view.context)
                    .setMessage( "开启后，可修改本地时间，进行签到，获取体力，提前更新素材等")
                    .show()
            })
            val skipAuthInfo = BoolValueInfo("允许跳过实名认证", skipAuthDefault, "policy_skipAuth", { view ->
                AlertDialog.Builder(view.context)
                    .setMessage( "开启后，可以关闭实名认证窗口，不强制认证")
                    .show()
            })
            val ageInfo = AgeValueInfo({it.toInt()}) { v ->
                if ((DebugPolicyConfig.ageInfo!!.value as Number).toInt() > 0) {
                    AlertDialog.Builder(v.context)
                        .setMessage("修改用户当前年龄")
                        .show()
                } else {
                    AlertDialog.Builder(v.context)
                        .setMessage("未认证身份信息")
                        .show()
                }
            }
            val clickableItem = ClickableItem({ view ->
                with(view) {
                    val accepted = EwPolicySDK.isPolicyAccepted(context)
                    findViewById<TextView>(R.id.content)?.setText("隐私条款")
                    findViewById<TextView>(R.id.value)?.setText(if (accepted) "已同意" else "暂未同意")
                }
            })
            val authClickableItem = ClickableItem({ view ->
                with(view) {
                    val mode = EwPolicySDK.getAuthMode(context)
                    findViewById<TextView>(R.id.content)?.setText("实名认证(点击调用)")
                    findViewById<TextView>(R.id.value)?.setText( when(mode){
                        EwPolicySDK.AuthMode.UnAuth -> "未认证"
                        EwPolicySDK.AuthMode.SkippedAuth -> "已跳过认证"
                        EwPolicySDK.AuthMode.LocalIDCardNoAuth-> "身份证简单校验"
                        EwPolicySDK.AuthMode.ServiceAutoPassAuth-> "服务器假验证"
                        EwPolicySDK.AuthMode.DatabaseCompareAuth -> "数据库对比验证"
                        EwPolicySDK.AuthMode.RealAuth -> "已联网实名验证"
                    })
                }
            }) { context: Context ->
                EwPolicySDK.realNameAuthBuilder(context)
                    .setAppId(PlatformApiClient.getAppId(context) ?: "YOUR_APP_ID")
                    .create()
                    .show()
            }
            val canPlayTimeClickable = ClickableItem({ view ->
                with(view) {
                    findViewById<TextView>(R.id.content)?.setText("处于可游戏时间(仅国内)")
                    findViewById<TextView>(R.id.value)?.setText(if (EwPolicySDK.canPlayNow(context)) "是" else "否")
                }
            })
            group.add(clickableItem)
            group.add(authClickableItem)
            group.add(canPlayTimeClickable)
            Logger2.logHelper?.debugSwitch?.let {
                group.add(it)
            }
            group.add(localTimeInfo)
            group.add(skipAuthInfo)
            group.add(ageInfo)
            // Assigned only after the group is built, so the getters keep using the defaults until
            // this point.
            this.ageInfo = ageInfo
            this.localTimeInfo = localTimeInfo
            this.skipAuthInfo = skipAuthInfo
        }
    }

    fun readIntProperty(key: String): Int? {
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("get", String::class.java)
            val value = get.invoke(null, key).toString()
            // An empty result means the property is unset. A non-numeric value throws, is caught,
            // and also gives null.
            if (value.isNotEmpty()) {
                return value.toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun readBoolProperty(key: String): Boolean {
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("get", String::class.java)
            val value = get.invoke(null, key).toString()
            // Only "true" in any letter case, or "1", counts as enabled; unset and any other value
            // give false.
            return value.equals("true", ignoreCase = true) || (value == "1")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
