/*
 * Adds a press effect to a view. attachPressEffect builds a pair of ScaleAnimations pivoted on the
 * view's centre and installs a touch listener. That listener plays the first on press and the
 * second on release or cancel.
 */
package app.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public abstract class TouchScaleHelper {
    private static boolean onTouch(View view, ScaleAnimation scaleUp, ScaleAnimation scaleDown, View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                view.clearAnimation();
                view.startAnimation(scaleUp);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                view.clearAnimation();
                view.startAnimation(scaleDown);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click and press handling
        // still runs.
        return false;
    }

    private static ScaleAnimation createScaleAnimation(float from, float to) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        // A 20 ms linear run with fillAfter holds the view at the end scale until the opposite
        // animation starts.
        scaleAnimation.setDuration(20);
        scaleAnimation.setFillAfter(true);

        return scaleAnimation;
    }

    public static void attachPressEffect(View view, float scale) {
        if (view != null) {
            ScaleAnimation scaleUp = createScaleAnimation(1, scale);
            ScaleAnimation scaleDown = createScaleAnimation(scale, 1);
            // This replaces any touch listener already on the view; a null view is ignored.
            view.setOnTouchListener((v, event) -> onTouch(view, scaleUp, scaleDown, v, event));
        }
    }
}
