package app.requests;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import cache2.Util;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.target.Target;

/**
 * Holds weakly referenced listeners and forwards lifecycle events to them.
 */
public final class LifecycleDispatcher implements LifecycleListener {
  /**
   * Weak keys let a listener drop out once nothing else references it, without removeListener.
   */
  private final Set listeners =
      Collections.newSetFromMap(new WeakHashMap());

  /**
   * Returns the listeners currently attached to this object as a list.
   */
  public List getListeners() {
    return Util.removeNulls(listeners);
  }

  /** Adds the given listener to the set. */
  public void addListener(Target listener) {
    // Adding the same listener twice has no effect, since listeners form a set.
    listeners.add(listener);
  }

  /** Removes the given listener from the set. */
  public void removeListener(Target listener) {
    listeners.remove(listener);
  }

  @Override
  public void onDestroy() {
    // Each event goes to every listener still present, in no defined order.
    for (Target target : (List<Target>) Util.removeNulls(listeners)) {
      target.onDestroy();
    }
  }

  @Override
  public void onStart() {
    for (Target target : (List<Target>) Util.removeNulls(listeners)) {
      target.onStart();
    }
  }

  @Override
  public void onStop() {
    for (Target target : (List<Target>) Util.removeNulls(listeners)) {
      target.onStop();
    }
  }

  /** Removes all listeners. */
  public void clearListeners() {
    listeners.clear();
  }
}
