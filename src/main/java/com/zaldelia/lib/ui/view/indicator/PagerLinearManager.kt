/*
 * Layout manager that keeps a page index, starting at 0, and a single OnPageChangeListener.
 */
package com.zaldelia.lib.ui.view.indicator

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PagerLinearManager protected constructor() : LinearLayoutManager(null as Context?) {
    private var currentPage = 0
    private var listener: OnPageChangeListener? = null
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {
        throw NullPointerException()
    }

    fun interface OnPageChangeListener {
        fun onPageSelected(position: Int)
    }

    /**
     * Replaces any earlier listener and calls it right away with currentPage, so the caller gets a
     * position without waiting for a change.
     */
    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        this.listener = listener
        listener.onPageSelected(currentPage)
    }

    companion object
}
