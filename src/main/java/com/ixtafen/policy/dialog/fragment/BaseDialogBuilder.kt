/*
 * Builds a policy dialog and shows it in a PolicyDialogFragment when the context is a
 * FragmentActivity, or as a bare Dialog otherwise. Subclasses supply buildDialog, and createDialog
 * applies the window-flag entries in args to the result. saveState parks the listeners in slots 0
 * and 1 of the DialogInfo's shared state array, and restoreState reads them back after recreation.
 * onShow and onDismiss keep the DialogInfo's wasShown flag matched to whether the dialog is on
 * screen.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment.DialogInfo

internal abstract class BaseDialogBuilder(
    protected val context: Context,
    protected val dialogInfo: DialogInfo
) : PolicyDialogFragment.DialogBuilder {
    protected val args = Bundle()
    protected var fragment: PolicyDialogFragment? = null

    private var onShowListener: DialogInterface.OnShowListener? = null
    protected open fun setOnShowListener(listener: DialogInterface.OnShowListener): BaseDialogBuilder {
        onShowListener = listener
        return this
    }
    private var onDismissListener: DialogInterface.OnDismissListener? = null
    protected open fun setOnDismissListener(listener: DialogInterface.OnDismissListener): BaseDialogBuilder {
        onDismissListener = listener
        return this
    }

    fun addArguments(bundle: Bundle): BaseDialogBuilder {
        args.putAll(bundle)
        return this
    }

    fun create(): Dialog {
        return buildDialog(args)
    }

    fun show() {
        val activity = context as? FragmentActivity
        if (activity != null) {
            // With the support-instance-state flag set, a dialog whose DialogInfo already reports
            // it shown is not added a second time.
            if (!args.getBoolean(SUPPORT_INSTANCE_STATE_TAG, false) || !dialogInfo.isWasShown()) {
                PolicyDialogFragment(this, dialogInfo).also {
                    fragment = it
                }.showInManager(activity.supportFragmentManager)
            }
        } else {
            // With no FragmentActivity there is no state saving, so both callbacks pass false and
            // dismissal always runs the listener and clears wasShown.
            val dialog = createDialog()
            dialog.setOnShowListener { onShow(false, dialog) }
            dialog.setOnDismissListener { onDismiss(false, it) }
            dialog.show()
        }
    }

    override fun restoreState(bundle: Bundle?): Boolean {
        // Returns false, which makes the fragment dismiss itself, unless the saved bundle has the
        // support-instance-state flag set to true.
        if (bundle != null && bundle.getBoolean(SUPPORT_INSTANCE_STATE_TAG, false)) {
            dialogInfo.getState()[0]?.let {
                if (it is DialogInterface.OnDismissListener) {
                    setOnDismissListener(it)
                }
            }
            dialogInfo.getState()[1]?.let {
                if (it is DialogInterface.OnShowListener) {
                    setOnShowListener(it)
                }
            }
            // The saved args are merged over this builder's args, and the result is always true.
            return args.putAll(bundle).let { true }
        }
        return false
    }

    override fun saveState(): Bundle {
        // Listeners cannot go into the bundle, so they are kept in the shared state slots
        dialogInfo.getState()[0] = onDismissListener
        dialogInfo.getState()[1] = onShowListener
        return args
    }

    override fun createDialog(): Dialog {
        val dialog = buildDialog(args)
        // getInt yields 0 for a missing key, so zero means there are no flags to change.
        val addWindowFlags = args.getInt(ADD_WINDOW_FLAGS_TAG)
        if (addWindowFlags != 0) {
            dialog.window?.addFlags(addWindowFlags)
        }
        val clearWindowFlags = args.getInt(CLEAR_WINDOW_FLAGS_TAG)
        if (clearWindowFlags != 0) {
            dialog.window?.clearFlags(clearWindowFlags)
        }
        return dialog
    }

    companion object {
        internal const val CLEAR_WINDOW_FLAGS_TAG = "clearWindowFlagsTag"
        internal const val ADD_WINDOW_FLAGS_TAG = "addWindowFlagsTag"
        internal const val SUPPORT_INSTANCE_STATE_TAG = "supportInstanceStateTag"
    }


    abstract fun buildDialog(args: Bundle): Dialog


    override fun onShow(restore: Boolean, dialog: Dialog) {
        onShowListener?.onShow(dialog)
        dialogInfo.setWasShown(true)
    }


    override fun onDismiss(stateSaved: Boolean, dialog: DialogInterface) {
        // A dismissal while state is saved skips the listener and leaves wasShown true, so show
        // still treats the dialog as shown.
        if (!stateSaved) {
            onDismissListener?.onDismiss(dialog)
            dialogInfo.setWasShown(false)
        }
    }
}
