package com.ixtafen.feedback.internal;

import android.view.View;

/**
 * Alpha fades of the feedback pages. Mode 1 shows the view; mode 2 leaves it invisible and mode 3
 * gone once the fade ends.
 */
final class ViewAnimator {
    private ViewAnimator() {}

    static void fadeIn(View view, short mode, int durationMs) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(durationMs).start();
    }

    static void fadeOut(View view, short mode, int durationMs, Runnable end) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(durationMs).withEndAction(() -> {
            view.setVisibility(mode == 2 ? View.INVISIBLE : View.GONE);
            view.setAlpha(1f);
            if (end != null) end.run();
        }).start();
    }
}
