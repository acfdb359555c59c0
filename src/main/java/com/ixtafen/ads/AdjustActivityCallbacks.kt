/*
 * Passes each activity resume and pause to the Adjust SDK, so Adjust sees which activity is in the
 * foreground.
 */
package com.ixtafen.ads

import android.app.Activity
import com.adjust.sdk.Adjust

internal class AdjustActivityCallbacks : ActivityLifecycleAdapter() {
  override fun onActivityResumed(activity: Activity) {
    Adjust.onResume()
  }

  override fun onActivityPaused(activity: Activity) {
    Adjust.onPause()
  }
}
