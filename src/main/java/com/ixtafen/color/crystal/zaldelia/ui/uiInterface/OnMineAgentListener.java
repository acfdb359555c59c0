/*
 * Refresh callbacks for the mine page, of which only removal carries a position.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

public interface OnMineAgentListener {
    void onNotifyItemAddChanged();

    void onNotifyItemChanged();

    void onNotifyItemRemoveChanged(int position);

    void onClickMinePage();
}
