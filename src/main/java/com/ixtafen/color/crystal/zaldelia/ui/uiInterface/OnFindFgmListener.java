/*
 * Single callback that passes a sub tag and a time string to start a countdown.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

public interface OnFindFgmListener {
    void onStartTimeDown(String subTag, String time);
}
