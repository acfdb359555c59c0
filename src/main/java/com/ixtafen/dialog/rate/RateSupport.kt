package com.ixtafen.dialog.rate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import app.sdk.ClassUtils

private var lastClickTime = 0L

/** True for a tap that comes less than 500 ms after the last accepted one. */
internal fun isRapidClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    if (now - lastClickTime < 500) return true
    lastClickTime = now
    return false
}

internal fun isClassPresent(className: String): Boolean = ClassUtils.isClassPresent(className)

/** Opens this app's page in the store. */
internal fun Activity.fallbackToStore() = RateFallback.showFallback(this)

/** Asks Play for the in-app review; a failure falls back to the store. */
internal fun Activity.requestReview() = ReviewLauncher.requestReview(this)

internal object RateFallback {

    @JvmStatic
    fun isClassAvailable(className: String): Boolean = ClassUtils.isClassPresent(className)

    /** The store app's page, or the store's web page when no store app takes it. */
    @JvmStatic
    fun showFallback(activity: Activity) {
        val id = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
