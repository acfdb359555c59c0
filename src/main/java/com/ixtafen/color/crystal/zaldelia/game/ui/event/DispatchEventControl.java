/*
 * Turns touch events into pan and pinch-zoom state and reports it through OnJcEventListener. The
 * mAll* fields hold the committed scale and offset, and the mProcess* fields hold the values of
 * the gesture in progress. One finger moves the offset relative to its down point. Two fingers
 * scale around their midpoint. Lifting commits the in-progress values. The offset is clamped to
 * limits from setBounds, and a committed scale below the minimum springs back through an
 * animation.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.ixtafen.color.crystal.zaldelia.game.utils.SpringScaleInterpolator;

public class DispatchEventControl {
    private final OnJcEventListener mListener;
    private float mDownX;
    private float mDownY;


    private double mDownPointDistance;
    private float mMaxScale;
    private float mMinScale;

    /**
     * Committed values, written only in singleEnd, doublePointUp and the scale animation.
     */
    private float mAllOffsetScale = 1f;
    private float mAllOffsetX;
    private float mAllOffsetY;

    //当前处理的偏移和缩放坐标
    private float mProcessOffsetX;
    private float mProcessOffsetY;
    private float mProcessScale;
    //缩放中心点
    private float mScaleCenterX;
    private float mScaleCenterY;

    /**
     * At Float.MAX_VALUE the limits in checkTranslate become so large that offsets are not clamped
     * until setBounds is called.
     */
    private float mMinBound = Float.MAX_VALUE;
    private float mBoundWidth = Float.MAX_VALUE;
    private float mBoundHeight = Float.MAX_VALUE;

    public DispatchEventControl(OnJcEventListener listener) {
        mListener = listener;
        // Float.MIN_VALUE is the smallest positive float, so the default lower limit is just above
        // zero.
        mMinScale = Float.MIN_VALUE;
        mMaxScale = Float.MAX_VALUE;
    }

    /**
     * Needs at least two pointers, because it reads indices 0 and 1.
     */
    private double calculationPointDistance(MotionEvent event) {
        double x = event.getX(1) - event.getX(0);
        double y = event.getY(1) - event.getY(0);
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    private void checkScale() {
        if (mAllOffsetScale < mMinScale) {
            startScaleAnimation(mAllOffsetScale, mMinScale);
        }
    }

    private void checkTranslate() {
        checkTranslate(mAllOffsetScale);
    }

    /**
     * The allowed offset grows as the scale passes the minimum: max = bound * (scale - min) +
     * minBound / 2. Example: bounds 200/200, min 1, scale 1.5 gives max 200, so an offset of -250
     * gets +50 and ends at -200. The guard tests the committed scale, not the scale argument.
     */
    private void checkTranslate(float scale) {
        if (mAllOffsetScale >= mMinScale) {
            float allOffsetX = mProcessOffsetX;
            float allOffsetY = mProcessOffsetY;

            float maxOffsetX = mBoundWidth * (scale - mMinScale) + mMinBound / 2f;
            float maxOffsetY = mBoundHeight * (scale - mMinScale) + mMinBound / 2f;

            float errorOffsetX = 0f;
            float errorOffsetY = 0f;
            if (allOffsetX < 0f && allOffsetX < -maxOffsetX) {
                errorOffsetX = -maxOffsetX - allOffsetX;
            }
            if (allOffsetX > 0f && allOffsetX > maxOffsetX) {
                errorOffsetX = maxOffsetX - allOffsetX;
            }
            if (allOffsetY < 0f && allOffsetY < -maxOffsetY) {
                errorOffsetY = -maxOffsetY - allOffsetY;
            }
            if (allOffsetY > 0f && allOffsetY > maxOffsetY) {
                errorOffsetY = maxOffsetY - allOffsetY;
            }

            mProcessOffsetX += errorOffsetX;
            mProcessOffsetY += errorOffsetY;
        }
    }

    /**
     * Only exactly two pointers start a pinch. The pan is committed first, so the pinch starts
     * from the panned offset.
     */
    private boolean doublePointDown(MotionEvent event) {

        int pointerCount = event.getPointerCount();
        if (pointerCount == 2) {
            singleEnd(event);
            mProcessScale = mAllOffsetScale;
            mDownPointDistance = calculationPointDistance(event);
            mScaleCenterX = (event.getX(0) + event.getX(1)) / 2;
            mScaleCenterY = (event.getY(0) + event.getY(1)) / 2;
        }

        return false;
    }

    private boolean doublePointMove(MotionEvent event) {
        // Example: committed scale 1, start distance 200, current distance 300 gives 1.5, then
        // clamped to [mMinScale, mMaxScale].
        mProcessScale = (float) (mAllOffsetScale * calculationPointDistance(event) / mDownPointDistance);
        if (mProcessScale > mMaxScale) {
            mProcessScale = mMaxScale;
        }
        if (mProcessScale < mMinScale) {
            mProcessScale = mMinScale;
        }

        float pointX = (event.getX(0) + event.getX(1)) / 2;
        float pointY = (event.getY(0) + event.getY(1)) / 2;
        // Keeps the content under the first midpoint under the fingers. Example: offset 0, center
        // 100, scale 1 to 2 with no drift gives 0 - (2 - 1) * 100 = -100.
        mProcessOffsetX = pointX - mScaleCenterX + mAllOffsetX - (mProcessScale / mAllOffsetScale - 1) * (mScaleCenterX - mAllOffsetX);
        mProcessOffsetY = pointY - mScaleCenterY + mAllOffsetY - (mProcessScale / mAllOffsetScale - 1) * (mScaleCenterY - mAllOffsetY);

        checkTranslate(mProcessScale);

        return mListener.onScaleAndMove(mProcessScale, mProcessOffsetX, mProcessOffsetY);
    }

    /**
     * Commits the pinch only when two pointers were down before this lift. With three fingers
     * nothing is committed.
     */
    private boolean doublePointUp(MotionEvent event) {

        int pointerCount = event.getPointerCount();
        if (pointerCount == 2) {
            mAllOffsetScale = mProcessScale;
            mAllOffsetX = mProcessOffsetX;
            mAllOffsetY = mProcessOffsetY;

            checkScale();
            //单点抬起切换第二个触点当前坐标
            int index = event.getActionIndex() == 0 ? 1 : 0;
            mDownX = event.getX(index);
            mDownY = event.getY(index);
            mListener.onSingleBegin(mDownX, mDownY);
        }
        return false;
    }

    private boolean responseListener() {
        return mListener.onScaleAndMove(mAllOffsetScale, mAllOffsetX, mAllOffsetY);
    }

    private boolean singleDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();

        return mListener.onSingleBegin(mDownX, mDownY);
    }

    /**
     * Commits the offset only; the scale is left as it is.
     */
    private boolean singleEnd(MotionEvent event) {
        mAllOffsetX = mProcessOffsetX;
        mAllOffsetY = mProcessOffsetY;

        return mListener.onSingleEnd(event.getX(), event.getY());
    }

    private boolean singleMove(MotionEvent event) {
        // Example: committed offset 10, down at x=50, now at x=80 gives 10 + 30 = 40.
        mProcessOffsetX = mAllOffsetX + event.getX() - mDownX;
        mProcessOffsetY = mAllOffsetY + event.getY() - mDownY;

        checkTranslate();
        // One finger never changes scale, so the committed scale is passed.
        return mListener.onSingleMove(mAllOffsetScale, mProcessOffsetX, mProcessOffsetY);
    }

    private boolean singleUp(MotionEvent event) {


        return singleEnd(event);
    }

    /**
     * Animates the committed scale to the target over 560 ms and reports it on every frame. The
     * end handler sets mMinScale, the target of its only caller, so the last value lands exactly
     * on the limit.
     */
    private void startScaleAnimation(float currentScale, float targetScale) {
        ValueAnimator animator = ValueAnimator.ofFloat(currentScale, targetScale);
        animator.setDuration(560).setInterpolator(new SpringScaleInterpolator(0.8f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAllOffsetScale = (float) animation.getAnimatedValue();
                responseListener();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAllOffsetScale = mMinScale;
                responseListener();
            }
        });

        animator.start();
    }

    public boolean onTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match their
        // cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean result = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                result = singleDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                result = doublePointDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move with two or more pointers counts as a pinch that uses pointers 0 and 1.
                result = pointerCount > 1 ? doublePointMove(event) : singleMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                result = doublePointUp(event);
                break;
            case MotionEvent.ACTION_UP:
                result = singleUp(event);
                break;
        }
        return result;
    }



    /**
     * Example: width 1000, height 800, minWidth 1200, minHeight 1000 gives bounds 200 and 200, and
     * minBound 200.
     */
    public void setBounds(float width, float height, float minWidth, float minHeight) {
        mBoundWidth = minWidth - width;
        mBoundHeight = minHeight - height;
        mMinBound = mBoundWidth < mBoundHeight ? mBoundWidth : mBoundHeight;
    }

    /**
     * The order of min and max is not checked.
     */
    public void setScaleConfig(float minScale, float maxScale) {
        mMaxScale = maxScale;
        mMinScale = minScale;
    }

    public interface OnJcEventListener {
        boolean onScaleAndMove(float scale, float allOffsetX, float allOffsetY);

        boolean onSingleBegin(float x, float y);

        boolean onSingleMove(float scale, float offsetX, float offsetY);

        boolean onSingleEnd(float x, float y);
    }
}
