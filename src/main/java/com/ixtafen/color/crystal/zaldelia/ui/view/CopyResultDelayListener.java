/*
 * Middle step of the copy-feedback chain: ShareCopyAnimListener adds it to the Lottie view, and
 * when that Lottie animation ends it waits 1500 ms. It then animates the copy area from the result
 * width back to the tip width, with CopyResetListener handling the end.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CopyResultDelayListener extends AnimatorListenerAdapter {

    final ShareCopyAnimListener animListener;

    CopyResultDelayListener(ShareCopyAnimListener animListener) {
        this.animListener = animListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ShareView.getCopyAnimation(animListener.shareView).postDelayed(this::runCopyAnimDelayed, 1500);
    }

    private void runCopyAnimDelayed() {
        // The start and end widths are swapped compared with copyResultAnim, so the copy area
        // shrinks back to its tip size.
        ShareView.runCopyAnim(animListener.shareView, ShareView.getCopyResultTipWidth(animListener.shareView), ShareView.getCopyTipWidth(animListener.shareView), new CopyResetListener(this));
    }

}
