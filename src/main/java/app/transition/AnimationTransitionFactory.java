/*
 * Chooses a transition for a loaded resource from its Glide DataSource. A first resource that did
 * not come from the memory cache gets an animation loaded from a resource id. Any other resource
 * gets the shared no-op transition.
 */
package app.transition;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.load.DataSource;

public class AnimationTransitionFactory<R> implements TransitionFactory<R> {

  private final AnimationTransition.AnimationProvider animationProvider;

  private ViewTransition<R> animationTransition;

  public AnimationTransitionFactory(int animationId) {
    this(new AnimationLoader(animationId));
  }

  @Override
  public ViewTransition<R> createTransition(DataSource dataSource, boolean isFirstResource) {
    if (dataSource == DataSource.MEMORY_CACHE || !isFirstResource) {
      return (ViewTransition<R>) NoTransition.getInstance();
    } else {
      // One AnimationTransition is created lazily and reused, and it asks the provider for a fresh
      // Animation on each run.
      if (animationTransition == null) {
        animationTransition = new AnimationTransition<R>(animationProvider);
      }
      return animationTransition;
    }
  }

  AnimationTransitionFactory(AnimationTransition.AnimationProvider animationProvider) {
    this.animationProvider = animationProvider;
  }

  private static class AnimationLoader implements AnimationTransition.AnimationProvider {
    private final int animationId;

    AnimationLoader(int animationId) {
      this.animationId = animationId;
    }

    @Override
    public Animation createAnimation(Context context) {
      // Inflates the animation from its resource id on every call, so each run gets its own
      // Animation instance.
      return AnimationUtils.loadAnimation(context, animationId);
    }
  }
}
