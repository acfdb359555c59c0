package app.requests;

/**
 * Receives each lifecycle listener when it is registered or unregistered.
 */
public interface RequestManagerListener {
  void onRegister(LifecycleListener listener);

  void onUnregister(LifecycleListener listener);
}
