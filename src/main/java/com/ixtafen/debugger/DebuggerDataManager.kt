package com.ixtafen.debugger

import com.ixtafen.debugger.item.Group

/**
 * The debug console's registry: the debug groups of each component by key, and the values set
 * for its items ([POOL], by item key, as text). The console is off unless [enable] is set; the
 * components then add no entries and keep their defaults.
 */
object DebuggerDataManager {
    @JvmStatic
    var enable: Boolean = false

    /**
     * Values set in the console, by item key; the items read them through their parsers.
     */
    @JvmField
    val POOL = HashMap<String, String>()

    private val groups = LinkedHashMap<String, Group>()

    operator fun set(key: String, group: Group) {
        groups[key] = group
    }
}
