/*
 * Begins the tip dialog's exit once Lottie playback finishes. The image fades from opaque to
 * transparent and the layout scales from full size to zero about its centre, each over 500 ms.
 * When the scale ends, a TipDismissAnimationListener closes the dialog captured from onShow.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

class TipFadeScaleEndListener extends AnimatorListenerAdapter {
    final TipShowListener outer;
    final DialogInterface dialog;

    TipFadeScaleEndListener(TipShowListener tipShowListener, DialogInterface dialog) {
        this.outer = tipShowListener;
        this.dialog = dialog;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Animation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(500L);
        // With fillAfter the faded image stays hidden instead of reappearing while the dialog
        // closes.
        alphaAnimation.setFillAfter(true);
        outer.imageView.startAnimation(alphaAnimation);
        AnimationSet scaleAnimationSet = new AnimationSet(false);
        // Pivot values of 0.5 relative to the view itself make the layout shrink toward its own
        // centre on both axes.
        scaleAnimationSet.addAnimation(new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
        scaleAnimationSet.setDuration(500L);
        scaleAnimationSet.setFillAfter(true);
        outer.layout.startAnimation(scaleAnimationSet);
        // Attached immediately after starting, on the UI thread and before the first frame, so the
        // end is still reported.
        scaleAnimationSet.setAnimationListener(new TipDismissAnimationListener(this));
    }
}
