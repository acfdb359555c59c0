/*
 * Callbacks for a find page: item refresh and insert by position, display toggles for the first
 * image and the sale state, and a time update. It also has getters for a drawable and an int
 * array.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

import android.graphics.drawable.Drawable;

public interface OnFindAgentListener {
    void onNotifyItemChanged(int position);

    void onNotifyInsertItem(int position, int curPosition);

    void onFirstImageDisplayChange(boolean display);

    void onDownloadSvgSuccess(int position);

    void onNotifyAll(boolean display);

    Drawable getNewestDrawable();

    int[] getFirstImageInfo();

    void onThemeImageUp(String name);

    void onUpDownTime(String time);

    void onSaleStateChange(boolean display);
}
