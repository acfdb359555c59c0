/*
 * Schedules the toast's automatic hide once its fade-in finishes.
 */
package app.toast;

import android.view.animation.Animation;

class FadeInListener implements Animation.AnimationListener {

    final ToastView toast;

    FadeInListener(ToastView toast) {
        this.toast = toast;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removing the pending hide first keeps a single hide scheduled, which runs 1800 ms after
        // the toast is fully visible.
        ToastView.getToastView(toast).removeCallbacks(ToastView.getHideRunnable(toast));
        ToastView.getToastView(toast).postDelayed(ToastView.getHideRunnable(toast), 1800);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
