/*
 * Throttles redraws of one View to a frame rate and forwards drawing to a listener. When the rate
 * limit is on and the last redraw was less than one frame interval ago, invalidate() replaces any
 * pending delayed redraw with a new one a full interval later; otherwise it redraws at once.
 * postDraw records the redraw time that the next invalidate() compares against. destroy() drops
 * any delayed redraw that is still queued.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.draw;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class FrameRateDraw {
    private static final int MSG_DRAW = 10001;

    private static final int NORMAL_FPS = 60;
    private final View mView;
    private final OnFrameRateListener mListener;
    private int mFps = NORMAL_FPS;
    /**
     * Integer division: 1000 / 60 gives 16 ms, not 16.67.
     */
    private long mDelayTime = 1000 / NORMAL_FPS;
    private long mLastEventTime = System.currentTimeMillis();
    private Handler mHandler;
    private boolean isOpenFps = false;

    public FrameRateDraw(View view, OnFrameRateListener listener) {
        mView = view;
        mListener = listener;
        // The Handler is tied to the Looper of the thread that builds this object, so construction
        // must happen on a thread that has a Looper.
        mHandler = new Handler(new MessageCallback());
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void frameDraw(Canvas canvas) {
        mListener.onFrameDraw(canvas);
    }

    public void invalidate() {

        // Example at 60 fps: last redraw at t=100, call at t=110 gives 10 <= 16, so a redraw is
        // queued for t=126. A call at t=120 moves it to t=136. A call at t=117 or later redraws at
        // once.
        if (isOpenFps && (System.currentTimeMillis() - mLastEventTime) <= mDelayTime) {
            if (mHandler.hasMessages(MSG_DRAW)) {
                mHandler.removeMessages(MSG_DRAW);
            }
            mHandler.sendEmptyMessageDelayed(MSG_DRAW, mDelayTime);
        } else {
            postDraw();
        }
    }

    private void postDraw() {
        mLastEventTime = System.currentTimeMillis();
        // invalidate() may only be called on the UI thread; postInvalidate() queues the redraw
        // from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mView.invalidate();
        } else {
            mView.postInvalidate();
        }

    }

    public void setFps(int fps) {
        mFps = fps;
        // fps of 0 throws ArithmeticException; fps above 1000 gives a delay of 0.
        mDelayTime = 1000 / fps;
    }

    public void setOpenFps(boolean isOpen) {
        isOpenFps = isOpen;
    }

    private class MessageCallback implements android.os.Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DRAW:
                    postDraw();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }
}
