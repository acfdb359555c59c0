/*
 * Counts a hot launch for each process ON_START that comes at least 3000 ms after the last
 * ON_STOP, sending a counting event with target_key hot_launch.
 */
package com.ixtafen.ads

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtafen.sdkx.EventEndPoint

internal class LifecycleObserver : LifecycleEventObserver {

  /**
   * Long.MAX_VALUE means no stop has been recorded. The elapsed difference is then negative, so
   * the first start after launch is never counted.
   */
  private var stoppedAtMillis = Long.MAX_VALUE
  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    when {
      event == Lifecycle.Event.ON_START -> {
        // For example, a stop at 10000 and a start at 12500 give 2500, which is not counted; a
        // start at 13000 gives 3000, which is counted.
        if (SystemClock.elapsedRealtime() - stoppedAtMillis >= 3000) {
          stoppedAtMillis = Long.MAX_VALUE
          AdsSdkComponent.trackEvent(EventEndPoint.YF, "counting", mapOf("target_key" to "hot_launch"))
        }
      }
      event == Lifecycle.Event.ON_STOP -> {
        stoppedAtMillis = SystemClock.elapsedRealtime()
      }
    }
  }

}
