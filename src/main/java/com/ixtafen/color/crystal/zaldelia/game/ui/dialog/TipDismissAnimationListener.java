/*
 * Last step of the tip dialog's exit: once the layout has shrunk away, this hides the Lottie view
 * and dismisses the dialog. It reaches both through the TipFadeScaleEndListener that created it,
 * which links back to TipShowListener's views.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;

import com.airbnb.lottie.LottieAnimationView;

class TipDismissAnimationListener implements Animation.AnimationListener {
    final TipFadeScaleEndListener outer;

    TipDismissAnimationListener(TipFadeScaleEndListener fadeScaleEndListener) {
        this.outer = fadeScaleEndListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LottieAnimationView lav = outer.outer.lottieView;
        DialogInterface dialog = outer.dialog;
        // Posted so that hiding and dismissing happen after this animation callback returns, not
        // during it.
        lav.post(() -> {
            lav.setVisibility(View.GONE);
            dialog.dismiss();
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
