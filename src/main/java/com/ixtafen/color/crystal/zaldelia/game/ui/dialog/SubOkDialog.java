/*
 * Dialog on dialog_sub_ok_layout that pops its animated view in and then closes itself. show()
 * first lets the base dialog display, then scales aiv_anim from half to full size about its centre
 * over 200 ms. When that ends it reveals tv_sub_tip and dismisses 1.5 s later, about 1.7 s after
 * showing.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.dialog.BaseDialog;

public class SubOkDialog extends BaseDialog {
    public SubOkDialog(@NonNull Context context) {
        super(context, R.layout.dialog_sub_ok_layout);
    }


    /**
     * A decelerate factor of 0.8, below the default 1.0, gives a gentler ease-out on the pop-in.
     */
    private Animation getScaleAnimation(Animation.AnimationListener listener) {
        Animation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
        scaleAnimation.setAnimationListener(listener);
        return scaleAnimation;
    }

    @Override
    public void show() {
        // The base dialog is shown first so the pop-in plays while the dialog is on screen.
        super.show();
        View animView = findViewById(R.id.aiv_anim);
        animView.startAnimation(getScaleAnimation(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.tv_sub_tip).setVisibility(View.VISIBLE);
                // The delay is posted on the animated view, so the dismiss waits 1500 ms after the
                // pop-in ends.
                animView.postDelayed(this::dismissDialog, 1500);
            }

            // AnimationListener has no dismiss method, so this call resolves to the enclosing
            // SubOkDialog's dismiss.
            private void dismissDialog() {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }));
    }
}
