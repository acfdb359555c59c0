/*
 * Forwards each activity resume and pause to MobclickAgent, so its session tracking follows
 * whichever activity is in the foreground.
 */
package com.ixtafen.ads

import android.app.Activity
import com.umeng.analytics.MobclickAgent

class AnalyticsLifecycleListener : ActivityLifecycleAdapter() {

    override fun onActivityResumed(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        MobclickAgent.onPause(activity)
    }
}
