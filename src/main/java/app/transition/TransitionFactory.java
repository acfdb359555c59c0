package app.transition;

import com.bumptech.glide.load.DataSource;

/**
 * Creates the {@link ViewTransition} for a loaded resource.
 *
 * @param <R> the type of the target to be transitioned in.
 */
public interface TransitionFactory<R> {
  /**
   * Returns the {@link ViewTransition} to apply to the view containing the resource.
   *
   * @param dataSource The source from which the resource is loaded from.
   * @param isFirstResource Whether the resource is the first to be set on the view.
   */
  ViewTransition<R> createTransition(DataSource dataSource, boolean isFirstResource);
}
