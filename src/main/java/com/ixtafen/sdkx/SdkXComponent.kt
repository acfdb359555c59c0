/*
 * Declares the SDK's service surface with a default body for every member, so an implementation
 * overrides only what it needs. Without overrides, queries return fixed constants and display and
 * tracking calls do nothing. The real-name, launch-flow and exit members call their callbacks at
 * once, on the calling thread.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity

interface SdkXComponent {

    fun isGameTime(): Boolean = true

    /**
     * By default this returns false without calling onExit.
     */
    fun checkGameTime(context: Context, onExit: () -> Unit): Boolean = false

    fun getOnlineParam(key: String): String = ""

    fun checkNetworkAvailable(activity: Activity): Boolean = true

    fun getChannel(): String = ""

    fun showFeedback() {

    }

    fun getUniqueId(): String = ""

    fun showAdCard(eventParams: Map<String, Any?>) {

    }

    fun hasAdCard() = false

    fun trackEvent(endPoint: EventEndPoint, key: String, eventParams: Map<String, Any?>?) {

    }

    fun showRateDialog(activity: Activity, autoShow: Boolean, rateCount: Int, callback: ((Int) -> Unit)? = null) {

    }

    fun showRateDialog(activity: Activity, autoShow: Boolean) {

    }

    fun showTerms(activity: Activity) {

    }

    fun showPrivatePolicy(activity: Activity) {

    }

    fun showRealNameAuthDialog(activity: Activity, callback: (Boolean, Boolean) -> Unit) {
        callback(true, true)
    }

    fun showSchoolAgeDialog(activity: Activity, age: Int, onDismiss: () -> Unit) {

    }

    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {

    }

    fun verifyPurchase(purchase: Purchase) {

    }

    fun launchFlow(
            activity: AppCompatActivity,
            skipActions: List<LaunchAction>? = null,
            callback: (action: LaunchAction, success: Boolean) -> Unit
    ) {
        // The default reports success exactly once. With a null or empty skip list it reports
        // CHECK_GAME_TIME; otherwise it reports the list's last element, so [A, B] gives
        // callback(B, true).
        if (skipActions.isNullOrEmpty()) {
            callback(LaunchAction.CHECK_GAME_TIME, true)
        } else {
            callback(skipActions.last(), true)
        }
    }

    fun exit(activity: Activity, onExit: () -> Unit) {
        onExit()
    }
}
