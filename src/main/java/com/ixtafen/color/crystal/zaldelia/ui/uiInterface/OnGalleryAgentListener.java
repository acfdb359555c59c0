/*
 * Single callback that asks the gallery to switch to the page at a position.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

public interface OnGalleryAgentListener {
    void onSkipPositionFragment(int position);
}
