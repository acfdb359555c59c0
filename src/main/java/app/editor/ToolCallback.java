/*
 * Callbacks that take time and theme strings, item positions and display flags, plus getters for
 * an int array and a drawable.
 */
package app.editor;

import android.graphics.drawable.Drawable;

public interface ToolCallback {
    void onUpDownTime(String time);
    void onFirstImageDisplayChange(boolean display);
    void onThemeImageUp(String theme);
    void onNotifyItemChanged(int position);
    void onNotifyAll(boolean display);
    int[] getFirstImageInfo();
    void onDownloadSvgSuccess(int position);
    Drawable getNewestDrawable();
}
