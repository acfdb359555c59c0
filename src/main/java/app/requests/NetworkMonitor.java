package app.requests;

import com.bumptech.glide.manager.LifecycleListener;

/**
 * Lifecycle listener that reports network connectivity to a {@link Listener}.
 */
public interface NetworkMonitor extends LifecycleListener {

  /**
   * Receives network connectivity changes.
   */
  interface Listener {
    /**
     * Called when network connectivity has changed.
     *
     * @param isConnected whether the device is connected.
     */
    void onConnectivityChanged(boolean isConnected);
  }
}
