/*
 * Feeds an in-app debugger panel with a running record of analytics events and attribute changes,
 * and can pop a toast when a watched name fires. The init block builds the panel's root group only
 * when the debugger library is present and enabled. trackEvent and trackAttribute share the
 * watched-name set and the toast flag. Their toast check runs whenever the library is present, but
 * rows are added to lazily created child groups only while the record-all switch is on. Both
 * methods are synchronized, so the shared maps and the date formatter are used by one caller at a
 * time.
 */
package com.ixtafen.event.debugger

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.log.LogFacade
import com.ixtafen.analytics.event.R
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.BoolValueInfo
import com.ixtafen.debugger.item.Group
import com.ixtafen.debugger.item.SimpleInfo
import com.ixtafen.debugger.util.LogHelper
import java.text.SimpleDateFormat
import java.util.Date

object EventDebugger {

    /**
     * Maps each event name to its child group, so repeat hits of one event append to the same
     * group instead of creating another.
     */
    private val eventGroups: HashMap<String, Group> = HashMap()
    private val propertyGroups: HashMap<String, Group> = HashMap()
    // The debugger library is optional; probe for it before touching any of its classes
    private val available = try {
        DebuggerDataManager::class.java
        true
    } catch (t: Throwable) {
        false
    }
    /**
     * Stays null unless init ran with the debugger enabled; the track methods then skip recording
     * and only toasts remain possible.
     */
    private var trackSwitch: BoolValueInfo? = null
    private var rootGroup: Group? = null
    /**
     * Created on the first recorded event or attribute and attached under rootGroup; if rootGroup
     * is null they still collect rows but never appear on the panel.
     */
    private var eventGroup: Group? = null
    private var propertyGroup: Group? = null

    /**
     * Holds names typed into the debugger, matched exactly against both event names and attribute
     * keys.
     */
    private val trackedEvents = HashSet<String>()
    private var toastEnabled = false

    init {
        if (available && DebuggerDataManager.enable) {
            LogFacade.setLogHelper(LogHelper("EwAnalyticsLog-Event", "埋点"))
            val group = Group("埋点监控")
            DebuggerDataManager.set("app_event", group)
            LogFacade.getLogHelper()?.debugSwitch?.let { group.add(it) }
            // Starts on only if the system property reads exactly "true", so a null from
            // getSystemProperty leaves it off; tapping shows the adb command and copies it to the
            // clipboard.
            val millInfo = BoolValueInfo("监控所有埋点", "true" == getSystemProperty("debug.gproperty.debugger.track_event"), "event_switch", {
                val context = it.context
                AlertDialog.Builder(context).setMessage("可以通过运行\"adb shell setprop debug.gproperty.debugger.track_event true\"开启默认追踪\n(已复制)").show()
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, "adb shell setprop debug.gproperty.debugger.track_event true"))
            })
            group.add(millInfo)
            trackSwitch = millInfo

            group.add(SimpleInfo("跟踪埋点", onClick = {
                AlertDialog.Builder(it.context).setMessage("点击输入参数，即可在触发时弹出提醒").show()
            }, onLongClick = { context ->
                val editor = LayoutInflater.from(context).inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
                AlertDialog.Builder(context).setTitle("输入需要追踪的参数").setView(editor).setNegativeButton("取消", null).setPositiveButton("追踪") { _, _ ->
                    val text = editor.text.toString().trim()
                    // Blank input is ignored; any added name also turns toasts on, overriding an
                    // earlier setToastEnabled(false).
                    if (text.isNotEmpty()) {
                        trackedEvents.add(text)
                        toastEnabled = true
                    }
                }.show()
            }))

            rootGroup = group
        }
    }

    private fun showEventToast(context: Context, event: String) {
        Toast.makeText(context, "触发事件:$event", Toast.LENGTH_LONG).show()
    }

    fun getTrackedEvents(): HashSet<String> = trackedEvents

    fun setToastEnabled(enabled: Boolean) {
        toastEnabled = enabled
    }

    private fun showAttributeToast(context: Context, key: String, value: String) {
        Toast.makeText(context, "触发属性:$key--$value", Toast.LENGTH_LONG).show()
    }

    /**
     * Calls SystemProperties.get through reflection; any failure, such as a missing class or
     * method, is printed and yields null.
     */
    private fun getSystemProperty(key: String): String? {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val getMethod = clazz.getMethod("get", String::class.java)
            getMethod?.isAccessible = true
            return getMethod?.invoke(null, key)?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @SuppressLint("SimpleDateFormat")
    private val timeFormat = SimpleDateFormat("HH:mm:ss")
    @Synchronized
    fun trackEvent(context: Context, event: String, params: Map<String, Any>?) {
        if (!available) return
        // This check does not depend on the record-all switch, so watched events still toast when
        // nothing is recorded.
        val toast = toastEnabled && trackedEvents.contains(event)
        if (toast) {
            // Posted to the main looper so the toast can be shown even when the caller is on a
            // background thread.
            Handler(Looper.getMainLooper()).post { showEventToast(context, event) }
        }
        if (trackSwitch?.value == true) {
            val eventGroup = eventGroup ?: Group("事件监控").also {
                eventGroup = it
                rootGroup?.add(it)
            }

            // An existing group gets its title updated with the new hit count
            val group = eventGroups[event]?.also {
                // The count is read before the new row is added: on the second hit size is 1, so
                // the title becomes event--2, and the add below makes size 2.
                it.title = "$event--" + (it.size + 1)
            } ?: Group("$event--1").also {
                eventGroup.add(it)
                eventGroups[event] = it
            }

            val toastSuffix = if (toast) "(追踪)" else ""
            val time = timeFormat.format(Date())
            // Each hit becomes one row labelled with its time; long-pressing it opens a dialog
            // listing the params, one key:value per line.
            group.add(SimpleInfo("$time${toastSuffix}", onLongClick = {
                val builder = java.lang.StringBuilder()
                builder.append("时间--$time")
                        .append('\n')
                        .append('\n')
                if (params != null) {
                    params.entries.forEach { (k, v) ->
                        builder.append(k).append(":").append(v).append('\n')
                    }
                    builder.append("(参数已复制)")
                }
                AlertDialog.Builder(it).setTitle(event + toastSuffix).setMessage(builder.toString()).show()
            }))
        }
    }

    @Synchronized
    fun trackAttribute(context: Context, key: String, value: String) {
        if (!available) return
        // Attribute keys are looked up in the same watched set as event names.
        val toast = toastEnabled && trackedEvents.contains(key)
        if (toast) {
            Handler(Looper.getMainLooper()).post { showAttributeToast(context, key, value) }
        }
        if (trackSwitch?.value == true) {
            val propertyGroup = propertyGroup ?: Group("属性监控").also {
                propertyGroup = it
                rootGroup?.add(it)
            }
            val time = timeFormat.format(Date())
            val toastSuffix = if (toast) "(追踪)" else ""
            // Attributes are not grouped per key; every call appends a new row to the shared
            // property group, so a repeated key shows up as separate rows.
            propertyGroup.add(SimpleInfo("$key${toastSuffix}", value, onLongClick = {
                AlertDialog.Builder(it).setTitle(key).setMessage("时间--$time\n值--$value").show()
            }))
        }
    }
}
