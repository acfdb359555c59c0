/*
 * Wraps a URLSpan so that a tap opens the in-app terms (URL contains "term") or privacy screen,
 * or, without an Activity, the web dialog from postShowPolicyDialog.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.SystemClock
import android.text.style.URLSpan
import android.view.View

class ClickableUrlSpan(private val activity: Activity?, private val span: URLSpan, url: String) : URLSpan(url) {

    private var lastClickTime: Long = 0

    override fun onClick(widget: View) {
        // Taps within 500 ms of the last handled tap are ignored; for example, a repeat tap at 300
        // ms does nothing.
        if (SystemClock.elapsedRealtime() - lastClickTime > 500) {
            (activity ?: widget.context)?.let {
                if (it is Activity) {
                    if (span.url.contains("term")) {
                        AdsSdkComponent.showTerms(it)
                    } else {
                        AdsSdkComponent.showPrivatePolicy(it)
                    }
                } else {
                    postShowPolicyDialog(widget.context, !span.url.contains("term"))
                }
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

}
