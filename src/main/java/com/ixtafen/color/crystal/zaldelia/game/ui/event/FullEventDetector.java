/*
 * Implements every callback of FullDispatchEvent.OnFullEventListener as a no-op that returns
 * false, so no reported scale, translation or touch position is acted on.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.event;

public class FullEventDetector implements FullDispatchEvent.OnFullEventListener {
	public FullEventDetector() {

	}

	@Override
	public boolean onScaleAndMove(float scale, float translateX, float translateY) {
		return false;
	}

	@Override
	public boolean onSingleMove(float scale, float translateX, float translateY) {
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
