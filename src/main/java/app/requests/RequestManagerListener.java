/*
 * Two callbacks, each taking a LifecycleListener, for register and unregister events.
 */
package app.requests;

import com.bumptech.glide.manager.LifecycleListener;

public interface RequestManagerListener {
  void onRegister(LifecycleListener listener);

  void onUnregister(LifecycleListener listener);
}
