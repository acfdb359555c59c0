/*
 * Shows the policy text full screen in a WebView with a close button. The builder creates the
 * dialog and applies any colours, account details and policy type found in the extras bundle to
 * the dialog's policy content builder. Only then does it call setup, which renders that content to
 * HTML and loads it once. Setup must come last, because changes made to the content after the page
 * has loaded would not appear.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import app.ads3.EventTracker
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.pool2.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogType
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment

class PolicyContentDialog private constructor(context: Context) : Dialog(context, R.style.EwPolicyFullScreenDialog) {

    private var host: PolicyDialogFragment? = null

    /**
     * Holds the display settings that the builder applies, and setup reads them once to produce
     * the page.
     */
    private val content = EwPolicySDK.policyBuilder(context)

    private fun setup() {
        setContentView(R.layout.ew_policy_content)
        findViewById<View?>(R.id.ew_policy_close)?.setOnClickListener {
            // With no host fragment attached, the close button dismisses the dialog directly.
            host?.dismissSafely() ?: dismiss()
        }
        findViewById<WebView>(R.id.ew_policy_content)!!
            .loadDataWithBaseURL(null, content.buildText(), "text/html", "UTF-8", null)
    }

    internal class PolicyContentDialogBuilder(context: Context) : BaseDialogBuilder(context, DialogType.policyContent) {

        override fun onShow(restore: Boolean, dialog: Dialog) {
            if (restore.not()) {
                EventTracker.logEventWithParam(context, "popup_window", "popup_id", "PolicyContent")
            }
            super.onShow(restore, dialog)
        }

        override fun buildDialog(extras: Bundle): Dialog {
            return PolicyContentDialog(context).also { d ->
                if (extras.containsKey("PolicyTextColor")) {
                    // Each option is applied only when its key is present, so an absent key leaves
                    // the content's own setting in place.
                    d.content.setForeColor(extras.getInt("PolicyTextColor", 0x3D3D3D))
                }
                if (extras.containsKey("PolicyBgColor")) {
                    d.content.setBgColor(extras.getInt("PolicyBgColor", -1))
                }
                if (extras.containsKey("PolicyAccount")) {
                    val accountNo = extras.getInt("PolicyAccount", 0)
                    // The stored number is matched against each account's no. A number with no
                    // match, such as 3 when no account has no 3, leaves the account unchanged.
                    val account = EwPolicySDK.PolicyAccount.values().firstOrNull { it.no == accountNo }
                    if (account != null) {
                        d.content.setPolicyAccount(account)
                    }
                }
                // A custom account is applied only when both the account key and the email key
                // exist, and PolicyIsCNAccount counts as false when absent.
                if (extras.containsKey("PolicyCustomAccount") && extras.containsKey("PolicyEmail")) {
                    d.content
                        .setAccount(
                            extras.getString("PolicyCustomAccount", ""),
                            extras.getString("PolicyEmail", ""),
                            extras.getBoolean("PolicyIsCNAccount", false)
                        )
                }
                if (extras.containsKey("PolicyContentType")) {
                    d.content.setPolicyType(extras.getInt("PolicyContentType", 1))
                }
                // Called last, so the WebView loads the text with every option above already set.
                d.setup()
            }
        }

        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): PolicyContentDialogBuilder {
            super.setOnDismissListener(onDismissListener)
            return this
        }
    }
}
