package com.zaldelia.lib.ui.imp

/**
 * Item clicks of a dholder.BaseAdapter: a row with data reports it with its position, an extra row
 * (past the data) only its position.
 */
interface AdapterClickListener<T> {
    fun onAdapterClickItem(data: T, position: Int)

    fun onAdapterLongClickItem(data: T, position: Int)

    fun onAdapterClickItem(position: Int)
}
