/*
 * Ends a toast's fade-out by taking its view out of the layout.
 */
package app.toast;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {

    final ToastView toast;

    FadeOutListener(ToastView toast) {
        this.toast = toast;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Fill-after holds the view at alpha 0 until here; GONE then frees its space.
        ToastView.getToastView(toast).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
