/*
 * Shows a network-error dialog with an acknowledge button and a button that opens the device
 * settings, and both buttons end by dismissing it. A nested builder creates the dialog and links
 * it to its hosting fragment. On a fresh show the builder logs a popup event, and its listener
 * setters return the builder's own type so chained calls stay on it. The companion holds shared
 * flags, among them serverReachable.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ads3.EventTracker
import com.ixtafen.pool2.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogType
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment

class NetworkErrorDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var host: PolicyDialogFragment? = null

    init {
        setContentView(R.layout.ew_policy_dialog_network_error)
        findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        // Unlike the health-tips dialog, no key listener or outside-touch setting is applied, so
        // Back and outside taps follow the theme and Dialog defaults.
        findViewById<View?>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ew_policy_i_know -> {

            }
            R.id.ew_policy_goto_setting -> {
                EventTracker.logEventWithParam(context, "button_click", "button_id", "goto_setting")
                // The action string opens the platform's general settings screen, and the click is
                // logged before the activity starts.
                context.startActivity(Intent("android.settings.SETTINGS"))
            }
        }
        // Runs after either branch, so the dialog closes whether the user acknowledged or went to
        // settings; with no host it dismisses itself.
        host?.dismissSafely() ?: dismiss()
    }

    internal class NetworkErrorDialogBuilder(context: Context) : BaseDialogBuilder(context, DialogType.networkError) {

        override fun onShow(restore: Boolean, dialog: Dialog) {
            // Only a fresh show is logged, so a rebuild after restore skips the event.
            if (restore.not()) {
                EventTracker.logEventWithParam(context, "popup_window", "popup_id", "networkError")
            }
            super.onShow(restore, dialog)
        }

        override fun buildDialog(extras: Bundle): Dialog {
            return NetworkErrorDialog(context).also {
                it.host = fragment
            }
        }

        override fun onDismiss(stateSaved: Boolean, dialog: DialogInterface) {
            super.onDismiss(stateSaved, dialog)
        }

        override fun saveState(): Bundle {
            // the listener in slot 2 is not kept when the state is saved
            dialogInfo.getState()[2] = null
            return super.saveState()
        }

        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): NetworkErrorDialogBuilder {
            // Returns this builder typed as NetworkErrorDialogBuilder, so further chained calls
            // keep the subclass type.
            super.setOnDismissListener(onDismissListener)
            return this
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            val listener = dialogInfo.getState()[2]
            return super.restoreState(bundle)
        }

        override fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): NetworkErrorDialogBuilder {
            super.setOnShowListener(onShowListener)
            return this
        }
    }

    companion object {
        private var enabled = DialogType.networkError.isWasShown()
        private var isFinal = false
        /** Whether the last server-time check (PolicyHttpUtil.syncServerTime) reached the server. */
        var serverReachable = false

        fun setFinal(bool: Boolean) {
            // Only stores the flag in the shared companion state.
            isFinal = bool
        }
    }
}
