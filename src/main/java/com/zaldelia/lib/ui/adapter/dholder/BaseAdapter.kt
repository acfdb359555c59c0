/*
 * Base RecyclerView adapter over a fixed list. Positions below listCount bind a list item, and any
 * further positions go to onBindUnKnowViewHolder. Subclasses override listCount to add extra rows
 * and getItemBeanType to choose view types. They override hasClick and hasLongClick to wire item
 * clicks to the listener, and the notifyViewHolder hooks to refresh a visible row in place instead
 * of rebinding it.
 */
package com.zaldelia.lib.ui.adapter.dholder

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.lib.ui.imp.AdapterClickListener

abstract class BaseAdapter<T>(
    protected val context: Context,
    private val mList: List<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    constructor(
        context: Context,
        list: List<T>,
        listener: AdapterClickListener<T>
    ) : this(context, list) {
        mListener = listener
    }

    /**
     * Row count used for getItemCount and to split list rows from extra rows.
     */
    protected open val listCount: Int
        get() = mList.size
    /**
     * Set only by the three-argument constructor; the click wiring expects it whenever hasClick or
     * hasLongClick returns true.
     */
    protected var mListener: AdapterClickListener<T>? = null
    open fun onBindUnKnowViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder, data: T, position: Int)
    protected open fun getItemBeanType(bean: T, position: Int): Int {
        return super.getItemViewType(position)
    }

    protected open fun hasClick(): Boolean {
        return false
    }

    protected open fun hasLongClick(): Boolean {
        return false
    }

    /**
     * Returns null unless a subclass reports layout info for the holder.
     */
    protected open fun getHolderViewInfo(viewHolder: RecyclerView.ViewHolder?): IntArray? {
        return null
    }

    protected open fun notifyViewHolder(
        holder: RecyclerView.ViewHolder?,
        position: Int
    ): Boolean {
        return false
    }

    protected open fun notifyViewHolder(
        holder: RecyclerView.ViewHolder?,
        data: T,
        position: Int
    ): Boolean {
        return false
    }

    /**
     * 获取指定位置item的信息
     */
    fun getHolderViewInfo(recyclerView: RecyclerView, position: Int): IntArray? {
        val viewHolder = recyclerView.findViewHolderForLayoutPosition(position)
        return getHolderViewInfo(viewHolder)
    }

    /**
     * 刷新item
     * @param recyclerView
     * @param position
     */
    fun notifyViewHolder(recyclerView: RecyclerView, position: Int) {
        // The holder is null when the row is not laid out, and the hooks receive it as it is. A
        // hook that returns false falls back to notifyItemChanged.
        val viewHolder = recyclerView.findViewHolderForLayoutPosition(position)
        if (position < listCount) {
            if (!notifyViewHolder(
                    viewHolder,
                    mList[position],
                    position
                )
            ) {
                notifyItemChanged(position)
            }
        } else {
            if (!notifyViewHolder(viewHolder, position)) {
                notifyItemChanged(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return listCount
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list, getItemBeanType is skipped and the default type is used.
        return if (mList.isNotEmpty()) {
            getItemBeanType(mList[position], position)
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < listCount) {
            val data = mList[position]
            // Listeners are set only when enabled, and the lambdas capture this row's data and
            // position at bind time.
            if (hasClick()) {
                holder.itemView.setOnClickListener {
                    mListener!!.onAdapterClickItem(
                        data,
                        position
                    )
                }
            }
            if (hasLongClick()) {
                holder.itemView.setOnLongClickListener {
                    mListener!!.onAdapterLongClickItem(
                        data,
                        position
                    )
                    // Returning true marks the long click as consumed, so no normal click follows.
                    true
                }
            }
            onBindViewHolder(holder, data, position)
        } else {
            if (hasClick()) {
                // Extra rows report only their position, since they have no list item.
                holder.itemView.setOnClickListener { mListener!!.onAdapterClickItem(position) }
            }
            onBindUnKnowViewHolder(holder, position)
        }
    }
}
