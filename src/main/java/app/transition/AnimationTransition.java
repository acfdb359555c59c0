package app.transition;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

/**
 * A {@link ViewTransition} that can run an {@link android.view.animation.Animation} on a View.
 *
 * <p> The transition does not swap the current resource on the view and let's the animation choose
 * it on its own transformations.
 *
 * @param <R> The type of the resource being transitioned in.
 */
public class AnimationTransition<R> implements ViewTransition<R> {

  interface AnimationProvider {
    Animation createAnimation(Context context);
  }

  private final AnimationProvider animationProvider;

  AnimationTransition(AnimationProvider animationProvider) {
    this.animationProvider = animationProvider;
  }

  @Override
  public boolean transition(R current, TransitionTarget adapter) {
    // When there is no view, nothing is animated.
    View view = adapter.getView();
    if (view != null) {
      // Clearing first stops any running animation, so the new one starts from its beginning.
      view.clearAnimation();
      view.startAnimation(animationProvider.createAnimation(view.getContext()));
    }
    // Always returns false, whether or not an animation was started.
    return false;
  }
}
