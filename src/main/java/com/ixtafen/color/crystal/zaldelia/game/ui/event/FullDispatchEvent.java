/*
 * Turns raw touch events into pan and pinch-zoom changes on one Matrix and reports the resulting
 * scale and translation to an OnFullEventListener. onTouch routes each action: one finger pans,
 * two fingers pan by their midpoint and scale about it, and lifting fingers slides the matrix back
 * into range with short animations. Panning is damped once translation leaves the range that
 * setBounds and setScaleConfig define, so content resists being dragged past its edges. The
 * isDoubleAnim flag links the two-finger release path to the final ACTION_UP so that only one
 * snap-back animation runs. Public methods let callers set, post or animate the matrix directly.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.MatrixUtils;

public class FullDispatchEvent {

	private final OnFullEventListener mListener;

	/**
	 * Lower zoom limit, the scale at which no overhang is allowed, and the target scale of reset;
	 * it stays Float.MIN_VALUE until setScaleConfig is called.
	 */
	private float mMinScale;
	private float mMaxScale;
	private float mScaleCenterX, mScaleCenterY;//两指缩放中心位置
	private float mDownX, mDownY;//移动距离用
	private double mDownPointDistance;//缩放距离用
	/**
	 * Accumulated transform; only MSCALE_X, MTRANS_X and MTRANS_Y are ever read, so it is treated
	 * as a uniform scale plus a translation.
	 */
	private Matrix mAllMatrix;

	/**
	 * Content size from setBounds; it sets how far the content may move at a given scale and how
	 * fast dragging is damped beyond that.
	 */
	private float mBoundWidth = Float.MAX_VALUE, mBoundHeight = Float.MAX_VALUE;

	/**
	 * True while checkScale's animation runs, so singleUp does not start a second, competing
	 * translation.
	 */
	private boolean isDoubleAnim = false;

	public FullDispatchEvent(OnFullEventListener listener) {
		mListener = listener;
		mMinScale = Float.MIN_VALUE;
		mMaxScale = Float.MAX_VALUE;

		mAllMatrix = new Matrix();
	}

	/**
	 * 阻尼系数
	 *
	 * @param p pro [0f, 1f]
	 */
	private float getDampInterpolation(float p) {
		// Quadratic falloff: p 0 gives 1 (free movement), p 0.5 gives 0.25, p 1 gives 0 (no
		// movement).
		return (float) Math.pow(1f - p, 2);
	}

	/**
	 * Returns the translation that brings the matrix back into range, where each axis must lie in
	 * [-bound*(scale-min), 0]. Example: width 1000, min 1, scale 2 gives [-1000, 0]; transX 50
	 * yields dx -50, transX -1200 yields dx 200, anything between yields 0. Below mMinScale the
	 * range collapses to just 0.
	 */
	private float[] getShrinkTranslate() {
		float scale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
		float pivotX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X);
		float pivotY = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y);

		float maxX = mBoundWidth * (scale < mMinScale ? 0f : scale - mMinScale);
		float maxY = mBoundHeight * (scale < mMinScale ? 0f : scale - mMinScale);
		float minX = -maxX;
		float minY = -maxY;

		float dx = 0;
		float dy = 0;
		if (pivotX > 0) {
			dx = -pivotX;
		} else if (pivotX < minX) {
			dx = minX - pivotX;
		}

		if (pivotY > 0) {
			dy = -pivotY;
		} else if (pivotY < minY) {
			dy = minY - pivotY;
		}

		return new float[]{dx, dy};
	}

	/**
	 * Damps movement by how far the matrix is already out of range, as a fraction of half the
	 * bound. With width 1000 and 250 px out, p is 0.5, so only a quarter of dx is applied; at 500
	 * px or more movement stops. In range the ratio is 1.
	 */
	private void dampOffset(float dx, float dy) {
		float[] offsets = getShrinkTranslate();
		float dpRatioX = offsets[0] == 0 ? 1f : getDampInterpolation(Math.abs(offsets[0]) > mBoundWidth / 2f ? 1f : Math.abs(offsets[0]) * 2f / mBoundWidth);
		float dpRatioY = offsets[1] == 0 ? 1f : getDampInterpolation(Math.abs(offsets[1]) > mBoundHeight / 2f ? 1f : Math.abs(offsets[1]) * 2f / mBoundHeight);
		mAllMatrix.postTranslate(dx * dpRatioX, dy * dpRatioY);
	}

	private void singleDown(MotionEvent event) {
		mDownX = event.getX();
		mDownY = event.getY();
		mListener.onSingleBegin(mDownX, mDownY);
	}

	private void singleUp(MotionEvent event) {
		// On the last finger lift, slide back into range unless checkScale is already animating;
		// the listener always gets onSingleEnd.
		if (!isDoubleAnim) {
			float[] offsets = getShrinkTranslate();
			if (offsets[0] != 0 || offsets[1] != 0) {
				startTranslateAnimation(offsets[0], offsets[1], null);
			}
		}
		singleEnd(event);
	}

	private void singleEnd(MotionEvent event) {
		mListener.onSingleEnd(event.getX(), event.getY());
	}

	private void singleMove(MotionEvent event) {
		float dx = event.getX() - mDownX;
		float dy = event.getY() - mDownY;
		dampOffset(dx, dy);
		// Resetting the reference each move keeps dx and dy per-event deltas rather than totals
		// since the down.
		mDownX = event.getX();
		mDownY = event.getY();
		responseSingle();
	}

	private void doublePointDown(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			// A second finger ends the single-finger gesture for the listener; distance and
			// midpoint become the reference for doublePointMove.
			singleEnd(event);
			mDownPointDistance = calculationPointDistance(event);
			mScaleCenterX = (event.getX(0) + event.getX(1)) / 2f;//双指控制时缩放围绕手指离点中心缩放
			mScaleCenterY = (event.getY(0) + event.getY(1)) / 2f;
		}
	}

	private void doublePointMove(MotionEvent event) {
		double mPointDistance = calculationPointDistance(event);
		// The ratio is incremental: a distance of 100 then 110 gives 1.1, and the new distance
		// becomes the reference for the next move.
		float ratio = (float) (mPointDistance / mDownPointDistance);
		mDownPointDistance = calculationPointDistance(event);

		float newScaleCenterX = (event.getX(0) + event.getX(1)) / 2f;//双指控制时缩放围绕手指离点中心缩放
		float newScaleCenterY = (event.getY(0) + event.getY(1)) / 2f;
		float mtX = newScaleCenterX - mScaleCenterX;
		float mtY = newScaleCenterY - mScaleCenterY;
		// Midpoint motion pans the content, damped the same way as a one-finger drag.
		dampOffset(mtX, mtY);
		mScaleCenterX = newScaleCenterX;
		mScaleCenterY = newScaleCenterY;

		float scale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
		float realScale = scale * ratio;
		// The lower limit passed here is Float.MIN_VALUE rather than mMinScale; scales under
		// mMinScale are handled by checkScale when a finger lifts.
		scale = CalculationUtils.postScale(scale, realScale, Float.MIN_VALUE, mMaxScale);

		// Scaling about the current midpoint keeps the point between the fingers fixed on screen.
		mAllMatrix.postScale(scale, scale, mScaleCenterX, mScaleCenterY);//为了保证缩放中心不变
		responseDouble();
	}

	private void doublePointUp(MotionEvent event) {
		// Two pointers at POINTER_UP means exactly one will remain.
		if (event.getPointerCount() == 2) {
			checkScale();

			// The lifting finger is at getActionIndex; the other becomes the new drag origin so
			// the next single move does not jump.
			int newDownIndex = event.getActionIndex() != 0 ? 0 : 1;//后抬起的手指
			mDownX = event.getX(newDownIndex);
			mDownY = event.getY(newDownIndex);
			mListener.onSingleBegin(mDownX, mDownY);
		}
	}

	private void checkScale() {
		// Set before any animation starts, so an ACTION_UP arriving during it skips singleUp's own
		// snap-back.
		isDoubleAnim = true;
		float scale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
		float[] offsets = getShrinkTranslate();
		if (scale < mMinScale) {
			// Below the minimum, animate to mMinScale with zero translation; otherwise only slide
			// back into range.
			reset(160, () -> isDoubleAnim = false);
		} else if (offsets[0] != 0 || offsets[1] != 0) {
			startTranslateAnimation(offsets[0], offsets[1], () -> isDoubleAnim = false);
		} else {
			isDoubleAnim = false;
		}
	}

	private void responseSingle() {
		postSingle();
	}

	private void responseDouble() {
		postDouble();
	}

	private void postSingle() {
		mListener.onSingleMove(MatrixUtils.getMatrixValue(mAllMatrix,
				Matrix.MSCALE_X), MatrixUtils.getMatrixValue(mAllMatrix,
				Matrix.MTRANS_X), MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y));
	}

	private void postDouble() {
		mListener.onScaleAndMove(MatrixUtils.getMatrixValue(mAllMatrix,
				Matrix.MSCALE_X), MatrixUtils.getMatrixValue(mAllMatrix,
				Matrix.MTRANS_X), MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y));
	}


	/**
	 * Distance between pointers 0 and 1; it is only called when two pointers are present.
	 */
	private double calculationPointDistance(MotionEvent event) {
		double x = event.getX(1) - event.getX(0);
		double y = event.getY(1) - event.getY(0);
		return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	public float getMaxScale() {
		return mMaxScale;
	}

	public void onTouch(MotionEvent event) {
		int count = event.getPointerCount();
		// Masking strips the pointer index bits so POINTER_DOWN and POINTER_UP match for any
		// finger.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			singleDown(event);
		}
		break;
		case MotionEvent.ACTION_MOVE: {
			// Moves with three or more pointers are ignored.
			if (count == 1) {
				singleMove(event);
			} else if (count == 2) {
				doublePointMove(event);
			}
		}
		break;
		case MotionEvent.ACTION_UP: {
			singleUp(event);
		}
		break;

		case MotionEvent.ACTION_POINTER_DOWN: {
			doublePointDown(event);
		}
		break;
		case MotionEvent.ACTION_POINTER_UP: {
			doublePointUp(event);
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Only width and height are kept; left and top do not shift the allowed range, which always
	 * ends at translation 0.
	 */
	public void setBounds(float left, float top, float right, float bottom) {
		mBoundWidth = right - left;
		mBoundHeight = bottom - top;
	}

	public void setScaleConfig(float min, float max) {
		mMaxScale = max;
		mMinScale = min;
	}

	public void resetOffsetAndCall(float scale, float translateX, float translateY) {
		resetOffset(scale, translateX, translateY);
		responseDouble();
	}

	public void resetOffset(float scale, float translateX, float translateY) {
		// Rebuilds the matrix as a pure scale then translation, without notifying the listener,
		// unlike resetOffsetAndCall.
		mAllMatrix.setScale(scale, scale);
		mAllMatrix.postTranslate(translateX, translateY);
	}

	public void postOffsetAndCall(float scale, float pivotX, float pivotY, float translateX, float translateY) {
		// The posted factor comes from CalculationUtils.postScale given current scale, requested
		// scale and limits; translation is applied after scaling about the pivot.
		float realScale = CalculationUtils.postScale(MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X), scale, mMinScale,
				mMaxScale);
		mAllMatrix.postScale(realScale, realScale, pivotX, pivotY);
		mAllMatrix.postTranslate(translateX, translateY);
		responseDouble();
	}

	public void postOffsetAndCall(float scale, float pivotX, float pivotY, float translateX, float translateY,
			float min, float max) {
		// Same as the other overload, but with caller-given limits instead of mMinScale and
		// mMaxScale.
		float realScale = CalculationUtils.postScale(MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X), scale, min,
				max);
		mAllMatrix.postScale(realScale, realScale, pivotX, pivotY);
		mAllMatrix.postTranslate(translateX, translateY);
		responseDouble();
	}

	private void startTranslateAnimation(float tx, float ty, OnResetMatrixListener listener) {
		float scale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
		float px = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X);
		float py = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y);
		// Each holder has one value, so on a plain ValueAnimator it runs from 0 to that value;
		// adding it to the translation captured at start and rebuilding the matrix each frame
		// makes the animation end exactly at px+tx, py+ty.
		ValueAnimator translateAnimator = ValueAnimator.ofPropertyValuesHolder(
				PropertyValuesHolder.ofFloat("x", tx),
				PropertyValuesHolder.ofFloat("y", ty))
				.setDuration(160);
		translateAnimator.setInterpolator(new DecelerateInterpolator());
		translateAnimator.addUpdateListener(animation -> {
			float x = (float) animation.getAnimatedValue("x");
			float y = (float) animation.getAnimatedValue("y");
			mAllMatrix.setScale(scale, scale);
			mAllMatrix.postTranslate(px + x, py + y);
			responseSingle();
		});
		translateAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (listener != null) listener.onResetResult();
			}
		});
		translateAnimator.start();
	}

	public void reset(long duration, OnResetMatrixListener listener) {
		float scale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X);
		float px = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X);
		float py = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y);
		// Same pattern: x and y run from 0 to px and py and scale from 0 to mMinScale-scale, so
		// the matrix moves to scale mMinScale with zero translation over duration milliseconds.
		ValueAnimator resetAnimator = ValueAnimator.ofPropertyValuesHolder(
				PropertyValuesHolder.ofFloat("x", px),
				PropertyValuesHolder.ofFloat("y", py),
				PropertyValuesHolder.ofFloat("scale", mMinScale - scale))
				.setDuration(duration);
		resetAnimator.setInterpolator(new DecelerateInterpolator());
		resetAnimator.addUpdateListener(animation -> {
			float value = (float) animation.getAnimatedValue("scale");
			float x = (float) animation.getAnimatedValue("x");
			float y = (float) animation.getAnimatedValue("y");
			// Each frame goes through resetOffsetAndCall so the listener receives onScaleAndMove.
			resetOffsetAndCall(scale + value, px - x, py - y);
		});
		resetAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (listener != null) listener.onResetResult();
			}
		});
		resetAnimator.start();
	}

	/**
	 * Callbacks report the matrix's scale and translation after a change; FullDispatchEvent
	 * ignores their boolean results.
	 */
	public interface OnFullEventListener {

		boolean onScaleAndMove(float scale, float translateX, float translateY);

		boolean onSingleMove(float scale, float translateX, float translateY);

		boolean onSingleBegin(float x, float y);

		boolean onSingleEnd(float x, float y);
	}

	/**
	 * Called when a snap-back or reset animation ends.
	 */
	public interface OnResetMatrixListener {
		void onResetResult();
	}
}
