package app.transition;

import com.bumptech.glide.load.DataSource;

/**
 * A transition that never applies a transition animation.
 *
 * @param <R> The type of resource that will be transitioned in.
 */
public class NoTransition<R> implements ViewTransition<R> {

  /**
   * Shared instances hold no per-type state, which is why the unchecked casts to any R hold.
   */
  private static final TransitionFactory<?> FACTORY = new NoTransitionFactory<>();

  @SuppressWarnings("unchecked")
  public static <R> TransitionFactory<R> getFactory() {
    return (TransitionFactory<R>) FACTORY;
  }

  @SuppressWarnings("unchecked")
  public static <R> ViewTransition<R> getInstance() {
    return (ViewTransition<R>) NoTransition.INSTANCE;
  }

  static final NoTransition<?> INSTANCE = new NoTransition<>();

  public static class NoTransitionFactory<R> implements TransitionFactory<R> {
    @SuppressWarnings("unchecked")
    @Override
    public ViewTransition<R> createTransition(DataSource dataSource, boolean isFirstResource) {
      return (ViewTransition<R>) NoTransition.INSTANCE;
    }
  }

  /**
   * getInstance and the factory always return INSTANCE rather than a new object.
   */
  public NoTransition() {
    // Do nothing.
  }

  @Override
  public boolean transition(R current, TransitionTarget adapter) {
    // Always returns false and never touches the view.
    return false;
  }
}
