/*
 * Tells RecyclerView's DiffUtil how an old and a new list of `AdKey` entries line up. The caller
 * must set both lists with `setItems` before running the diff.
 */
package com.ixtafen.nativead;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;

class AdDiffCallback extends DiffUtil.Callback {

    private List oldItems = Collections.emptyList();
    private List newItems = Collections.emptyList();

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        AdKey oldItem = (AdKey) oldItems.get(oldItemPosition);
        AdKey newItem = (AdKey) newItems.get(newItemPosition);
        // `isAd` is not compared, so an ad and an item with the same value and key count as the
        // same entry.
        return oldItem.value == newItem.value && oldItem.key == newItem.key;
    }

    void setItems(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Always true, so the diff reports only inserts, removals and moves and never a content
        // change.
        return true;
    }
}
