/*
 * Shows a health-tips dialog that only its two buttons can close, built by a nested builder that
 * links the dialog to its hosting fragment. On a fresh show the builder logs a popup event and
 * then hands over to the base builder.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import app.ads3.EventTracker
import com.ixtafen.pool2.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogType
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment

class HealthTipsDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var host: PolicyDialogFragment? = null

    init {
        setContentView(R.layout.ew_policy_dialog_health_tips)
        // Both buttons share the same onClick, so either one simply closes the dialog.
        findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View?>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Returning true consumes every key event, Back included, so with outside touches also off
        // only the buttons can close the dialog.
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        // When a host fragment is attached, the dialog is dismissed through it; when host is null,
        // the dialog dismisses itself.
        host?.dismissSafely() ?: dismiss()
    }

    internal class HealthTipsDialogBuilder(context: Context) : BaseDialogBuilder(context, DialogType.healthTips) {

        override fun onShow(restore: Boolean, dialog: Dialog) {
            // Skipped when restore is true, so a dialog rebuilt from saved state does not log the
            // popup a second time.
            if (restore.not()) {
                EventTracker.logEventWithParam(context, "popup_window", "popup_id", "non_gametime")
            }
            super.onShow(restore, dialog)
        }

        override fun buildDialog(extras: Bundle): Dialog {
            return HealthTipsDialog(context).also {
                it.host = fragment
            }
        }

        override fun saveState(): Bundle {
            // the listener in slot 2 is not kept when the state is saved
            dialogInfo.getState()[2] = null
            // The slot is cleared before the super call, so the base save sees the empty slot.
            return super.saveState()
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            val listener = dialogInfo.getState()[2]
            return super.restoreState(bundle)
        }
    }

    companion object {

        private var enabled = DialogType.healthTips.isWasShown()
    }
}
