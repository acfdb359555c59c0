package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.style.URLSpan
import android.view.View

/**
 * A link of the policy dialog. It opens its url with ACTION_VIEW; with inApp the intent is kept
 * to this app, whose policy page answers the ew://<package> links. A link nothing can open is
 * ignored instead of crashing the dialog.
 */
class SafeURLSpan(url: String, private val inApp: Boolean) : URLSpan(url) {

    override fun onClick(widget: View) {
        val context = widget.context
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (inApp && url.startsWith("ew://")) {
            intent.setPackage(context.packageName)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
