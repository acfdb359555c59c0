/*
 * Callback that reports a click on the item at an integer position.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

public interface OnClickItemListener {
    void onClickItem(int position);
}
