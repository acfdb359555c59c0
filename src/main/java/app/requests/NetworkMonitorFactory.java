package app.requests;

import android.content.Context;

/**
 * Creates a {@link NetworkMonitor} when provided with a {@link Context} and a {@link
 * app.requests.NetworkMonitor.Listener}.
 */
public interface NetworkMonitorFactory {
  /**
   * Returns a {@link app.requests.NetworkMonitor} instance.
   *
   * @param context The {@link Context}.
   * @param listener The {@link
   *     app.requests.NetworkMonitor.Listener} to notify when the network connectivity
   *     status has changed.
   */
  NetworkMonitor createMonitor(Context context, NetworkMonitor.Listener listener);
}
