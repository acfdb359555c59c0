package app.transition;

import android.view.View;

/**
 * A transition applied to the view that shows a loaded resource.
 *
 * @param <R> The type of the resource being set on the view.
 */
public interface ViewTransition<R> {

  /**
   * Gives a {@link ViewTransition} access to the view it runs on.
   */
  interface TransitionTarget {
    /**
     * Returns the current view.
     */
    View getView();
  }

  /**
   * Performs the transition for the given resource on the view of {@code adapter}.
   *
   * @param current The resource to set.
   * @param adapter The adapter that gives access to the view.
   */
  boolean  transition(R current, TransitionTarget adapter);
}
