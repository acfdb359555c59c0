/*
 * Implements every callback of SingleDispatchEvent.OnSingleEventListener as a no-op returning
 * false, so SingleDispatchEvent.onTouch reports every event through it as unhandled.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.event;

public class SingleEventDetector implements SingleDispatchEvent.OnSingleEventListener {
	public SingleEventDetector() {

	}

	@Override
	public boolean onScaleAndMove(float dx, float dy, float scale, float px, float py) {
		return false;
	}

	@Override
	public boolean onSingleMove(float dx, float dy) {
		return false;
	}

	@Override
	public boolean onSingleBegin(float x, float y) {
		return false;
	}

	@Override
	public boolean onSingleEnd(float x, float y) {
		return false;
	}
}
