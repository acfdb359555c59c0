/*
 * Shows a text message in a view inflated lazily from a ViewStub. show resets any cycle in
 * progress, sets the text and fades the view in after 80 ms; FadeInListener posts the hide 1800 ms
 * later, and FadeOutListener sets the view GONE. Both listeners reach this class's fields through
 * its static accessors.
 */
package app.toast;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.color.crystal.zaldelia.R;

public class ToastView {

    private View rootView;
    private View toastView;
    private AppCompatTextView messageView;
    /**
     * Created once in initViews and reused, because removeCallbacks matches by identity; a fresh
     * method reference each time would not cancel an earlier post.
     */
    private Runnable showRunnable;
    private Runnable hideRunnable;
    public ToastView(Context context, View rootView) {
        this.rootView = rootView;
    }


    private void startHideAnimation() {
        Animation.AnimationListener listener = new FadeOutListener(this);
        AlphaAnimation animation = createFadeAnimation(1f, 0f, listener);
        toastView.startAnimation(animation);
    }

    @NonNull
    private AlphaAnimation createFadeAnimation(float fromAlpha, float toAlpha, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(160L);
        // Keeps the final alpha after the animation ends, so a finished fade-out does not flash
        // back to opaque before the view is set GONE.
        animation.setFillAfter(true);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    private void startShowAnimation() {

        toastView.setVisibility(View.VISIBLE);
        Animation.AnimationListener listener = new FadeInListener(this);
        AlphaAnimation animation = createFadeAnimation(0f, 1f, listener);
        toastView.startAnimation(animation);
    }

    private Runnable createHideRunnable() {
        return this::startHideAnimation;
    }

    static Runnable getHideRunnable(ToastView toast) {
        return toast.hideRunnable;
    }

    private Runnable createShowRunnable() {
        return this::startShowAnimation;
    }

    static View getToastView(ToastView toast) {
        return toast.toastView;
    }

    private void initViews() {
        final ViewStub stub = rootView.findViewById(R.id.vs_toast);
        stub.setVisibility(View.VISIBLE);
        toastView = rootView.findViewById(R.id.vs_toast_al);
        // The inflated toast view is itself the text view
        messageView = (AppCompatTextView) toastView;
        showRunnable = createShowRunnable();
        hideRunnable = createHideRunnable();
    }

    public void show(String message) {
        if (messageView == null) {
            initViews();
        }
        // Cancelling both runnables and the animation restarts the cycle: a second show within 1.8
        // s drops the first hide, fades in 80 ms later and starts a new 1800 ms timer.
        toastView.removeCallbacks(showRunnable);
        toastView.removeCallbacks(hideRunnable);
        toastView.clearAnimation();
        toastView.setVisibility(View.GONE);
        messageView.setText(message);
        toastView.postDelayed(showRunnable, 80);
    }

    public void hide() {
            toastView.removeCallbacks(showRunnable);
            toastView.removeCallbacks(hideRunnable);
            toastView.setVisibility(View.GONE);
    }


}
