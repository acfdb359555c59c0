/*
 * First listener of the copy-feedback chain, which copyResultAnim adds to the 200 ms animation
 * that widens the copy area. When that animation starts, the result view replaces the copy text.
 * When it ends, the Lottie animation plays, and its end is handled by CopyResultDelayListener and
 * then by CopyResetListener.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShareCopyAnimListener extends AnimatorListenerAdapter {

    final ShareView shareView;

    ShareCopyAnimListener(ShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        ShareView.getCopyResultView(shareView).setVisibility(View.VISIBLE);
        ShareView.getCopyTextView(shareView).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The listeners added by earlier copies are removed first; each copy makes a new one.
        ShareView.getCopyAnimation(shareView).removeAllAnimatorListeners();
        ShareView.getCopyAnimation(shareView).addAnimatorListener(new CopyResultDelayListener(this));
        ShareView.getCopyAnimation(shareView).playAnimation();
    }
}
