/*
 * Theme page callbacks: an image update by name, full and positional refreshes, and an animation
 * toggle.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

public interface OnThemeAgentListener {
    void onThemeImageUp(String name);

    void onNotifyAll();

    void onNotifyInsertItem(int position, int curPosition);

    void onShowAnimation(boolean cur);
}
