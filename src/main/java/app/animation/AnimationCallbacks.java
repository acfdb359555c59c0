/*
 * Makes every Animation.AnimationListener callback optional through empty defaults, and adds
 * static helpers whose start and end hooks do nothing and whose clearListener detaches a listener.
 */
package app.animation;

import android.view.animation.Animation;

public interface AnimationCallbacks extends Animation.AnimationListener {

    @Override
    default void onAnimationStart(Animation animation) { }

    @Override
    default void onAnimationEnd(Animation animation) { }

    @Override
    default void onAnimationRepeat(Animation animation) { }

    public static abstract class AnimationCallbackHelper {

        public static void onStartHook(final AnimationCallbacks self, Animation animation) { /*No-op*/ }

        public static void onEndHook(final AnimationCallbacks self, Animation animation) { /*No-op*/ }

        /**
         * A null animation is ignored; otherwise the animation stops calling back any listener.
         */
        public static void clearListener(final AnimationCallbacks self, Animation animation) {
                if (animation != null) {
                    animation.setAnimationListener(null);
                }
        }
    }
}
