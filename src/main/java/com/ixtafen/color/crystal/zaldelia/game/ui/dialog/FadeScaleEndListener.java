/*
 * Runs when Lottie playback finishes and starts the dialog's exit. It fades the image out and
 * shrinks the layout to nothing about its centre, both over 500 ms. It then hands off to a
 * DismissAnimationListener, which it gives the dialog from onShow so the dialog can be closed.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

class FadeScaleEndListener extends AnimatorListenerAdapter {
    final LottieShowListener outer;
    final DialogInterface dialog;

    FadeScaleEndListener(LottieShowListener lottieShowListener, DialogInterface dialog) {
        this.outer = lottieShowListener;
        this.dialog = dialog;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Animation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(500L);
        // fillAfter keeps the image transparent after the fade instead of snapping back to full
        // opacity before the dialog closes.
        alphaAnimation.setFillAfter(true);
        outer.imageView.startAnimation(alphaAnimation);
        AnimationSet scaleAnimationSet = new AnimationSet(false);
        // Scales both axes from 1 to 0 with a pivot of 0.5 relative to the view, so the layout
        // collapses toward its centre.
        scaleAnimationSet.addAnimation(new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
        scaleAnimationSet.setDuration(500L);
        scaleAnimationSet.setFillAfter(true);
        outer.layout.startAnimation(scaleAnimationSet);
        // The listener is set right after starting, on the same thread and before any frame runs,
        // so the end of the animation is still reported.
        scaleAnimationSet.setAnimationListener(new DismissAnimationListener(this));
    }
}
