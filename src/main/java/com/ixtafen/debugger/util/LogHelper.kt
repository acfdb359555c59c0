package com.ixtafen.debugger.util

import android.util.Log
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.BoolValueInfo

/**
 * The log of one component ([name] in the console) through android.util.Log under [tag]. Errors
 * always go out; info messages only while the component's console switch ([debugSwitch], on by
 * default) is on. Extra values follow the message, separated by spaces.
 */
class LogHelper(private val tag: String, name: String) {
    /**
     * The component's log switch, stored as "log_<tag>"; null while the console is off.
     */
    val debugSwitch: BoolValueInfo? =
        if (DebuggerDataManager.enable) BoolValueInfo("$name log", true, "log_$tag") else null

    /**
     * The info output, or null while info logging is off.
     */
    val i: ((String) -> Unit)?
        get() = if (debugSwitch?.value == true) { msg -> Log.i(tag, msg) } else null

    fun info(msg: String, vararg outs: Any?) {
        i?.invoke(join(msg, outs))
    }

    fun error(msg: String, vararg outs: Any?) {
        Log.e(tag, join(msg, outs))
    }

    private fun join(msg: String, outs: Array<out Any?>): String =
        if (outs.isEmpty()) msg else msg + " " + outs.joinToString(" ")
}
