/*
 * Holds added FaButton references in insertion order, duplicates included.
 */
package com.zaldelia.lib.ui.view.fabutton

class FaButtonListenerList {
    private val listeners: MutableList<FaButton> = ArrayList()

    fun addListener(listener: FaButton) {
        listeners.add(listener)
    }
}
