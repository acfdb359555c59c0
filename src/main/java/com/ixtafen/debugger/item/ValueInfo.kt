package com.ixtafen.debugger.item

import android.view.View
import com.ixtafen.debugger.DebuggerDataManager

/**
 * A console value stored under [key]: the text set for it, read through [parser], or
 * [defaultValue] while none is set or the text does not parse. [tipHandler] explains the entry.
 */
open class ValueInfo(
    val title: String,
    private val defaultValue: Any,
    private val parser: (String) -> Any?,
    val key: String,
    protected val tipHandler: ((view: View) -> Unit)? = null
) : RecyclerItem(null) {
    val value: Any?
        get() = DebuggerDataManager.POOL[key]?.let {
            try {
                parser(it)
            } catch (e: Exception) {
                null
            }
        } ?: defaultValue
}
