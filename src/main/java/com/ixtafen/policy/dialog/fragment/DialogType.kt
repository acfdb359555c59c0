/*
 * Declares one DialogInfo per policy dialog. Each one pairs a fragment tag with a count of
 * saved-state slots and a factory that makes the dialog's builder from a Context.
 */
package com.ixtafen.policy.dialog.fragment

import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PolicyContentDialog
import com.ixtafen.policy.dialog.PolicyExitDialog
import com.ixtafen.policy.dialog.PrivacyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment.DialogInfo

internal object DialogType {
    val schoolAge = DialogInfo("SchoolAgeDialog", 4) {
        SchoolAgeDialog.SchoolAgeDialogBuilder(it)
    }
    val policyContent = DialogInfo("PolicyContentDialog", 4) {
        PolicyContentDialog.PolicyContentDialogBuilder(it)
    }
    val privatePolicy = DialogInfo("PrivatePolicyDialog", 4) {
        PrivacyDialog.PrivacyDialogFragment(it)
    }.apply {
        // With clearing off, release keeps the saved listeners and values in the slots after the
        // dialog closes.
        setClearStateOnDismiss(false)
    }
    val exitConfirmPolicy =
        DialogInfo("ExitConfirmPolicyDialog", 0) {
            PolicyExitDialog.ExitConfirmPolicyDialogBuilder(
                    it
            )
        }.apply {
            // Sharing privatePolicy's holder gives both dialogs one state array and one fragment
            // slot, and this info's own zero-slot array is dropped. privatePolicy must be declared
            // above this line so that its holder already exists.
            setHolder(privatePolicy.getHolder())
            setClearStateOnDismiss(false)
        }
    val realNameAuth = DialogInfo("RealNameAuthDialog", 5) {
        RealNameAuthDialog.AuthDialogBuilder(it)
    }.apply {
        setClearStateOnDismiss(false)
    }
    val networkError = DialogInfo("NetworkErrorDialog", 4) {
        NetworkErrorDialog.NetworkErrorDialogBuilder(it)
    }
    val healthTips = DialogInfo("HealthTipsDialog", 4) {
        HealthTipsDialog.HealthTipsDialogBuilder(it)
    }
}
