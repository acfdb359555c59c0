/*
 * Shows a two-button dialog, continue or exit, that ignores all keys and outside touches, built
 * and restored through a BaseDialogBuilder of type exitConfirm. The builder keeps its
 * RealNameProvider in state slot 3 across save and restore, and handleButtonClick decides what
 * each button does. Continue reopens the real-name authentication dialog with the same provider
 * and arguments. Exit records the user as unauthenticated unless the arguments set CloseAuthMode,
 * then calls onExit and clears the saved state.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool2.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogType
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import listener.ExitListener
import listener.RealNameProvider

internal class ExitConfirmDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), View.OnClickListener {

  init {
    setContentView(R.layout.ew_policy_dialog_auth_exit_confirm)
    findViewById<View>(R.id.ew_policy_continue)?.setOnClickListener(this)
    findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
    setCanceledOnTouchOutside(false)
    setOnKeyListener { di, i, event -> consumeKey(di, i, event) }
  }

  private var host: PolicyDialogFragment? = null
  private var continueListener: View.OnClickListener? = null

  // Swallows every key event, including back
  private fun consumeKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
    return true
  }

  /**
   * Both buttons forward to continueListener first and then close, going through the host fragment
   * when one is attached.
   */
  override fun onClick(view: View?) {
    continueListener?.onClick(view)
    if(host != null){
      host?.dismissSafely()
    } else {
      dismiss()
    }
  }

  internal class ExitConfirmDialogBuilder(context: Context): BaseDialogBuilder(context, DialogType.exitConfirm) {

    private var realNameCallback: RealNameProvider? = null

    @Suppress("SameParameterValue")
    fun setExitCallback(f: ExitListener?): ExitConfirmDialogBuilder {

      return this
    }

    fun setRealNameCallback(f: RealNameProvider?): ExitConfirmDialogBuilder {
      realNameCallback = f
      return this
    }

    override fun saveState(): Bundle {
      dialogInfo.state[2] = null
      dialogInfo.state[3] = realNameCallback
      return super.saveState()
    }

    override fun restoreState(bundle: Bundle): Boolean {
      val callbackA = dialogInfo.state[2]
      val callbackB = dialogInfo.state[3]
      (callbackB as? RealNameProvider)?.let { setRealNameCallback(it) }
      return super.restoreState(bundle)
    }

    private fun handleButtonClick(f: ExitListener?, bundle: Bundle, view: View?) {
      when (view?.id) {
        R.id.ew_policy_continue -> {
          // Clears the real-name type's wasShown flag before a new dialog of that type is shown.
          DialogType.realNameAuth.wasShown = false
          RealNameAuthDialog.AuthDialogBuilder(context)
            .apply {
              if (f != null) setListener(f)
              if (realNameCallback != null) setProvider(realNameCallback!!)
              addArguments(bundle)
            }.show()
        }

        R.id.ew_policy_exit -> {
          // A missing CloseAuthMode counts as false, so the property is set unless the flag is
          // explicitly true.
          if (!bundle.getBoolean("CloseAuthMode", false))
            EwEventSDK.getEventPlatform().setUserProperty(context, "auth_mode", "UnAuth")
          f?.onExit()
          // Empties every saved slot, so a later restore finds no provider.
          dialogInfo.state.fill(null)
          DialogType.realNameAuth.wasShown = false
        }
      }
    }

    override fun buildDialog(bundle: Bundle): ExitConfirmDialog {
      val listener = ExitClickListener(this, null, bundle)
      return ExitConfirmDialog(context).also {
        // When no fragment is attached, host stays null and onClick falls back to plain dismiss().
        it.host = fragment
        it.continueListener = listener
      }
    }

    internal fun dispatchClick(f: ExitListener?, bundle: Bundle, view: View?) {
      handleButtonClick(f, bundle, view)
    }


  }
}
