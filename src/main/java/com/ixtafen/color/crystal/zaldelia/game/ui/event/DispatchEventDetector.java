/*
 * Implements every OnJcEventListener callback as a no-op returning false, so onTouch reports the
 * event as unhandled. A subclass can override only the callbacks it needs.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.event;

public class DispatchEventDetector implements DispatchEventControl.OnJcEventListener{
    @Override
    public boolean onScaleAndMove(float scale, float allOffsetX, float allOffsetY) {
        return false;
    }

    @Override
    public boolean onSingleBegin(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleMove(float scale, float offsetX, float offsetY) {
        return false;
    }

    @Override
    public boolean onSingleEnd(float x, float y) {
        return false;
    }
}
