/*
 * Last step of the copy-feedback chain: when the width animation back to the tip size ends, it
 * hides the result view, shows the copy text again and clears ShareView's copying flag.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CopyResetListener extends AnimatorListenerAdapter {

    final CopyResultDelayListener delayListener;

    CopyResetListener(CopyResultDelayListener delayListener) {
        this.delayListener = delayListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ShareView.getCopyResultView(delayListener.animListener.shareView).setVisibility(View.GONE);
        ShareView.getCopyTextView(delayListener.animListener.shareView).setVisibility(View.VISIBLE);
        // Clearing the flag last lets copyResultAnim start a new chain on the next tap.
        ShareView.setCopies(delayListener.animListener.shareView, false);

    }
}
