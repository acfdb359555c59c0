/*
 * Last step of the completion dialog's exit: when the layout's shrink animation ends, this hides
 * the Lottie view and dismisses the dialog. It reaches both through the FadeScaleEndListener that
 * created it, which links back to the LottieShowListener holding the views.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;

import com.airbnb.lottie.LottieAnimationView;

class DismissAnimationListener implements Animation.AnimationListener {
    final FadeScaleEndListener outer;

    DismissAnimationListener(FadeScaleEndListener fadeScaleEndListener) {
        this.outer = fadeScaleEndListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LottieAnimationView lav = outer.outer.lottieView;
        DialogInterface dialog = outer.dialog;
        // Posting runs the hide and dismiss after this animation callback has returned, not inside
        // it.
        lav.post(() -> {
            lav.setVisibility(View.GONE);
            dialog.dismiss();
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
