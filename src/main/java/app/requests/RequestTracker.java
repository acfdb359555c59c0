package app.requests;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import cache2.Util;

import com.bumptech.glide.request.Request;

/**
 * A class for tracking, canceling, and restarting in progress, completed, and failed requests.
 */
public class RequestTracker {
  // Weakly held set of all tracked requests.
  private final Set requests = Collections.newSetFromMap(new WeakHashMap());
  /**
   * Holds paused requests strongly, so they survive until resume while the tracked set is weak.
   */
  private final List pendingRequests = new ArrayList();
  private boolean paused;

  /**
   * Null counts as removed; a request owned by neither collection is left untouched.
   */
  private boolean removeAndClear(Request request, boolean clear) {
    if (request == null) {
      // A null request counts as already cleared.
      return true;
    }

    // Returns true for a request found in either collection; only then is it cleared.
    boolean isOwnedByUs = requests.remove(request);
    // Avoid short circuiting.
    isOwnedByUs = pendingRequests.remove(request) || isOwnedByUs;
    if (isOwnedByUs) {
      request.clear();
    }
    return isOwnedByUs;
  }

  /** Starts tracking the given request. */
  public void runRequest(Request request) {
    // Tracked even while paused, so pause, restart and resume all reach it.
    requests.add(request);

    if (!paused) {
      request.begin();
    } else {
      // Keep the request pending while paused.
      request.clear();
      if (Log.isLoggable("RequestTracker", Log.VERBOSE)) {
        Log.v("RequestTracker", "Paused, delaying request");
      }

      // The strong reference keeps a delayed request from being collected before resume.
      pendingRequests.add(request);
    }
  }

  /**
   * Clears all tracked requests and stops tracking them, without recycling them.
   */
  public void clearRequests() {
    for (Request request : (List<Request>) Util.removeNulls(requests)) {
      removeAndClear(request, /*clear=*/ false);
    }
    pendingRequests.clear();
  }

  /**
   * Pauses tracking: clears every running request and keeps it as pending.
   */
  public void pauseRequests() {
    paused = true;
    for (Request request : (List<Request>) Util.removeNulls(requests)) {
      // Only running requests are paused; completed or failed requests keep their state.
      if (request.isRunning()) {
        // Important, we don't recycle here! We're just pausing.
        request.clear();
        pendingRequests.add(request);
      }
    }
  }

  /**
   * Stops tracking the given request.
   *
   * @return {@code true} if the request was removed from a list of tracked requests or is null,
   *     {@code false} if the request was not found.
   */
  public boolean removeRequest(Request request) {
    return removeAndClear(request, /*clear=*/ true);
  }

  /** Restarts failed requests and cancels and restarts in progress requests. */
  public void restartRequests() {
    for (Request request : (List<Request>) Util.removeNulls(requests)) {
      // Requests cleared by a pause are skipped here and wait for resume.
      if (request.isComplete() || request.isCleared()) {
        continue;
      }

      // Ensure the request is cleared before we do anything.
      request.clear();

      if (!paused) {
        request.begin();
      } else {
        pendingRequests.add(request);
      }
    }
  }

  /** Restarts all incomplete requests. */
  public void resumeRequests() {
    paused = false;
    for (Request request : (List<Request>) Util.removeNulls(requests)) {
      // Begins every incomplete request not already running, including those cleared by a pause.
      if (!request.isComplete() && !request.isRunning()) {
        request.begin();
      }
    }
    // Pending requests were begun above and stay tracked through the weak set.
    pendingRequests.clear();
  }

  @Override
  public String toString() {
    return super.toString() + "{numRequests=" + requests.size() + ", isPaused=" + paused + "}";
  }
}
