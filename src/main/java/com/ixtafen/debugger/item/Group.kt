package com.ixtafen.debugger.item

/**
 * A titled group of console rows, in the order they were added.
 */
open class Group(val title: String) : RecyclerItem(null) {
    private val items = ArrayList<RecyclerItem>()

    fun add(item: RecyclerItem) {
        items.add(item)
    }
}
