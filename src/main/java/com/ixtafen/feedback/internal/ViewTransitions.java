package com.ixtafen.feedback.internal;

import android.view.View;

/**
 * Switches between the two layouts of the main page: mode 1 fades a view in, any other mode fades
 * it out (see ViewAnimator).
 */
final class ViewTransitions {
    private ViewTransitions() {}

    /** Moves on to the next step: shows or hides the view. */
    static void animateTo(View view, short mode, int durationMs) {
        animate(view, mode, durationMs);
    }

    /** Goes back a step: shows or hides the view. */
    static void animateFrom(View view, short mode, int durationMs) {
        animate(view, mode, durationMs);
    }

    private static void animate(View view, short mode, int durationMs) {
        if (mode == 1) {
            ViewAnimator.fadeIn(view, mode, durationMs);
        } else {
            ViewAnimator.fadeOut(view, mode, durationMs, null);
        }
    }
}
