/*
 * Splits touch events into single-finger drags and two-finger pinches, but keeps no matrix, bounds
 * or animation: it forwards raw per-event deltas, an incremental scale ratio and the pinch
 * midpoint to its listener. onTouch returns the listener's result for down, move and up, and false
 * for extra pointers going down or up and for other actions.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.event;

import android.view.MotionEvent;

public class SingleDispatchEvent {

	private final SingleEventDetector mListener;

	private float mScaleCenterX, mScaleCenterY;//两指缩放中心位置
	private float mDownX, mDownY;//移动距离用
	private double mDownPointDistance;//缩放距离用

	public SingleDispatchEvent(SingleEventDetector listener) {
		mListener = listener;
	}

	public boolean onTouch(MotionEvent event) {
		int count = event.getPointerCount();
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			return singleDown(event);
		case MotionEvent.ACTION_MOVE:
			// Any count other than 2, including three or more fingers, is treated as a
			// single-finger move of pointer 0.
			if (count == 2) {
				return doublePointMove(event);
			}
			return singleMove(event);
		case MotionEvent.ACTION_UP:
			return singleUp(event);
		case MotionEvent.ACTION_POINTER_DOWN:
			return doublePointDown(event);
		case MotionEvent.ACTION_POINTER_UP:
			return doublePointUp(event);
		default:
			return false;
		}
	}

	private boolean singleDown(MotionEvent event) {
		mDownX = event.getX();
		mDownY = event.getY();
		return mListener.onSingleBegin(mDownX, mDownY);
	}

	private boolean singleUp(MotionEvent event) {
		return singleEnd(event);
	}

	private boolean singleEnd(MotionEvent event) {
		return mListener.onSingleEnd(event.getX(), event.getY());
	}

	private boolean singleMove(MotionEvent event) {
		float dx = event.getX() - mDownX;
		float dy = event.getY() - mDownY;
		mDownX = event.getX();
		mDownY = event.getY();
		// dx and dy are the change since the previous event, not since the down.
		return mListener.onSingleMove(dx, dy);
	}

	private boolean doublePointDown(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			singleEnd(event);
			mDownPointDistance = calculationPointDistance(event);
			mScaleCenterX = (event.getX(0) + event.getX(1)) / 2f;//双指控制时缩放围绕手指离点中心缩放
			mScaleCenterY = (event.getY(0) + event.getY(1)) / 2f;
		}
		return false;
	}

	private boolean doublePointMove(MotionEvent event) {
		double pointDistance = calculationPointDistance(event);
		// Incremental ratio: a distance of 200 then 180 gives 0.9.
		float ratio = (float) (pointDistance / mDownPointDistance);

		float newScaleCenterX = (event.getX(0) + event.getX(1)) / 2f;//双指控制时缩放围绕手指离点中心缩放
		float newScaleCenterY = (event.getY(0) + event.getY(1)) / 2f;
		float dx = newScaleCenterX - mScaleCenterX;
		float dy = newScaleCenterY - mScaleCenterY;
		mScaleCenterX = newScaleCenterX;
		mScaleCenterY = newScaleCenterY;

		mDownPointDistance = calculationPointDistance(event);
		// Arguments are the midpoint delta, the incremental ratio, then the new midpoint as the
		// pivot to scale around.
		return mListener.onScaleAndMove(dx, dy, ratio, mScaleCenterX, mScaleCenterY);//mScaleCenterX, mScaleCenterY 为了保持中心不变
	}

	private boolean doublePointUp(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			// The finger that stays becomes the new drag origin via onSingleBegin, whose result is
			// not returned.
			int newDownIndex = event.getActionIndex() != 0 ? 0 : 1;
			mDownX = event.getX(newDownIndex);
			mDownY = event.getY(newDownIndex);
			mListener.onSingleBegin(mDownX, mDownY);
		}
		return false;
	}

	private double calculationPointDistance(MotionEvent event) {
		double x = event.getX(1) - event.getX(0);
		double y = event.getY(1) - event.getY(0);
		return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	public interface OnSingleEventListener {

		boolean onScaleAndMove(float dx, float dy, float scale, float px, float py);

		boolean onSingleMove(float dx, float dy);

		boolean onSingleBegin(float x, float y);

		boolean onSingleEnd(float x, float y);
	}
}
