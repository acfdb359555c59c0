/*
 * Shows a school-age notice whose message is filled from a resource string with an opening
 * sentence and an age, using the in-app-purchase variant when iapMode is on. The builder copies
 * these three values from the extras bundle into the dialog, and for any absent key it writes the
 * default back into the bundle. Only then does it call setupView, which reads them. Like the
 * health-tips dialog, only its buttons can close it, and a fresh show logs a popup event.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.ads3.EventTracker
import com.ixtafen.pool2.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogType
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment

class SchoolAgeDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var host: PolicyDialogFragment? = null
    /**
     * Default age, used in the message when the extras carry no Age key.
     */
    private var age = 8
    private var openingSentence = "本游戏是一款休闲类游戏"
    private var iapMode = false

    private fun toSpanned(raw: String): CharSequence {
        // FROM_HTML_MODE_LEGACY exists from API 24, so older versions fall back to the
        // single-argument overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(raw, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(raw)
        }
    }

    private fun setupView() {
        setContentView(R.layout.ew_policy_dialog_school_age)
        findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View?>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consuming every key event blocks Back, so with outside touches also off only the buttons
        // close the dialog.
        setOnKeyListener { _, _, _ -> true }
        findViewById<TextView>(R.id.ew_policy_school_age_msg)?.also { v ->
            v.movementMethod = LinkMovementMethod.getInstance()
            // The opening sentence and the age are passed as format arguments in that order, so an
            // age of 12 appears wherever the resource places its second argument.
            val msg = context.resources.getString(if (iapMode) R.string.ew_policy_school_age_msg_iap else R.string.ew_policy_school_age_msg, openingSentence, age)
            v.setText(toSpanned(msg) as SpannableStringBuilder)
        }
    }

    override fun onClick(v: View?) {
        // Both buttons close the dialog, through the host fragment when one is attached and
        // otherwise directly.
        host?.dismissSafely() ?: dismiss()
    }

    internal class SchoolAgeDialogBuilder(context: Context) : BaseDialogBuilder(context, DialogType.schoolAge) {

        override fun onShow(restore: Boolean, dialog: Dialog) {
            if (restore.not()) {
                // Skipped on restore, so a rebuilt dialog does not log the popup again.
                EventTracker.logEventWithParam(context, "popup_window", "popup_id", "schoolAge")
            }
            super.onShow(restore, dialog)
        }

        override fun buildDialog(extras: Bundle): Dialog {
            return SchoolAgeDialog(context).also {
                if (extras.containsKey("Age")) {
                    it.age = extras.getInt("Age", 8)
                } else {
                    // An absent key gets the current default written back. For example, with no
                    // Age key the age stays 8 and Age=8 is put into the bundle, so the bundle ends
                    // up holding every value the dialog used.
                    extras.putInt("Age", it.age)
                }
                if (extras.containsKey("OpeningSentence")) {
                    it.openingSentence = extras.getString("OpeningSentence", "本游戏是一款休闲类游戏")
                } else {
                    extras.putString("OpeningSentence", it.openingSentence)
                }
                if (extras.containsKey("IAP")) {
                    it.iapMode = extras.getBoolean("IAP", false)
                } else {
                    extras.putBoolean("IAP", it.iapMode)
                }
                // Must run after the fields above are set, because setupView formats the message
                // text from them.
                it.setupView()
            }
        }

        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): SchoolAgeDialogBuilder {
            super.setOnDismissListener(onDismissListener)
            return this
        }
    }
}
