/*
 * Single callback with no arguments, run when playback ends.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

public interface OnCourseIView {
    void onPlayEnd();
}
