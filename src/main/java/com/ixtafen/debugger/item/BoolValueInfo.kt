package com.ixtafen.debugger.item

import android.view.View
import com.ixtafen.debugger.DebuggerDataManager

/**
 * A console switch stored under [key]: "true" or "false" as set, [defaultValue] while unset.
 */
open class BoolValueInfo(
    val title: String,
    private val defaultValue: Boolean,
    val key: String,
    protected val tipHandler: ((view: View) -> Unit)? = null
) : RecyclerItem(null) {
    val value: Boolean
        get() = DebuggerDataManager.POOL[key]?.toBoolean() ?: defaultValue
}
