/*
 * Refresh and insert callbacks by position for a picture page, plus an animation toggle and a full
 * refresh with no arguments.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

public interface OnPicAgentListener {
    void onNotifyItemChanged(int position);

    void onNotifyInsertItem(int position, int curPosition);

    void onShowAnimation(boolean animation);

    void onDownloadSvgSuccess(int position);

    void onNotifyAll();
}
