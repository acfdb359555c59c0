/*
 * Shows a short message over a root view by fading it in, holding it, and fading it out. The
 * layout comes from a ViewStub inflated on the first show call. show then cancels any queued step,
 * clears the running animation, sets the text and posts the fade-in after 80 ms. When the 160 ms
 * fade-in ends, the fade-out is posted 1800 ms later, and its end hides the layout. dismiss
 * cancels both steps and hides the layout at once; it needs show to have run first so the layout
 * exists.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.color.crystal.zaldelia.R;

public class ToastView {
    private View mRootView;
    private View mLayoutView;
    private AppCompatTextView mTvMsg;
    private Runnable mHideRunnable;
    private Runnable mShowRunnable;

    public ToastView(Context context, View rootView) {
        mRootView = rootView;
    }

    /**
     * Fill-after keeps the final alpha once the 160 ms run finishes, which is why show clears the
     * animation before reusing the view.
     */
    private AlphaAnimation getAnimation(float fromAlpha, float toAlpha, AlphaAnimation.AnimationListener listener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(160);
        alphaAnimation.setFillAfter(true);
        if (listener != null) {
            alphaAnimation.setAnimationListener(listener);
        }
        return alphaAnimation;
    }

    /**
     * 隐藏动画
     */
    private Runnable getHideRunnable() {
        return () -> {
            mLayoutView.startAnimation(getAnimation(1, 0, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }));
        };
    }

    /**
     * 显示动画
     */
    private Runnable getShowRunnable() {
        return () -> {
            mLayoutView.setVisibility(View.VISIBLE);
            mLayoutView.startAnimation(getAnimation(0, 1, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing first means a rapid second fade-in cannot leave two hide steps
                    // queued.
                    mLayoutView.removeCallbacks(mHideRunnable);
                    mLayoutView.postDelayed(mHideRunnable, 1800);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }));
        };
    }

    private void initView() {
        ViewStub vsView = mRootView.findViewById(R.id.vs_toast);
        vsView.setVisibility(View.VISIBLE);
        mLayoutView = mRootView.findViewById(R.id.vs_toast_al);
        // The inflated layout root is itself the text view, so both fields refer to the same view.
        mTvMsg = (AppCompatTextView) mLayoutView;
        mShowRunnable = getShowRunnable();
        mHideRunnable = getHideRunnable();
    }

    public void dismiss() {
        mLayoutView.removeCallbacks(mShowRunnable);
        mLayoutView.removeCallbacks(mHideRunnable);
        mLayoutView.setVisibility(View.GONE);
    }

    public void show(String msg) {
        // mTvMsg doubles as the flag showing whether the stub has been inflated.
        if (mTvMsg == null) {
            initView();
        }
        mLayoutView.removeCallbacks(mShowRunnable);
        mLayoutView.removeCallbacks(mHideRunnable);
        mLayoutView.clearAnimation();
        mLayoutView.setVisibility(View.GONE);
        mTvMsg.setText(msg);
        mLayoutView.postDelayed(mShowRunnable, 80);
    }
}
