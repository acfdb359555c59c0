package app.editor;

import android.graphics.drawable.Drawable;

/**
 * Mixes event callbacks with getters that supply points and an icon.
 */
public interface ToolCallback {
    void onSelect(String path);
    void onEnabledChanged(boolean enabled);
    void onTextChanged(String text);
    void onIndexChanged(int index);
    void onVisibleChanged(boolean visible);
    int[] getPoints();
    void onProgress(int progress);
    Drawable getIcon();
}
