/*
 * Asks the user to confirm leaving the privacy policy, with title and button texts chosen by
 * publish area, and then either exits or reopens the privacy dialog. The builder, of type
 * exitConfirmPolicy, copies its exit callback and span interceptor into locals when building, so
 * later setter calls do not reach a dialog already built. buildDialog must set publishArea before
 * it calls setupViews, because the texts are picked there. It also writes the area into the
 * arguments bundle, which the reopened privacy dialog receives.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.pool2.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogType
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import listener.ClickInterceptor
import policy.PolicyListener

internal class PolicyExitDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), View.OnClickListener {

  private var clickInterceptor: ClickInterceptor? = null
  private var host: PolicyDialogFragment? = null

  /**
   * Stays at the default unless buildDialog reads PublishArea from the arguments before setupViews
   * runs.
   */
  private var publishArea: Int = EwPolicySDK.defaultPublishArea

  /**
   * No constructor calls this, so the dialog has no content until buildDialog has chosen the area.
   */
  private fun setupViews() {
    setContentView(R.layout.ew_policy_dialog_policy_exit_confirm)

    // Area 1 uses the mainland China texts, any other area the GP texts
    val isMainlandChina = publishArea == 1
    if(isMainlandChina) {
      findViewById<TextView>(R.id.ew_exit_confirm_title)?.setText(R.string.ew_policy_exit_policy_confirm_title)
      findViewById<TextView>(R.id.ew_exit_confirm_desc)?.setText(R.string.ew_policy_exit_policy_confirm_msg)
      findViewById<TextView>(R.id.ew_policy_back)?.setText(R.string.ew_policy_back)
      findViewById<TextView>(R.id.ew_policy_exit)?.setText(R.string.ew_policy_exit_game)
    }else {
      findViewById<TextView>(R.id.ew_exit_confirm_title)?.setText(R.string.ew_policy_exit_policy_confirm_title_gp)
      findViewById<TextView>(R.id.ew_exit_confirm_desc)?.setText(R.string.ew_policy_exit_policy_confirm_msg_gp)
      findViewById<TextView>(R.id.ew_policy_back)?.setText(R.string.ew_policy_back_gp)
      findViewById<TextView>(R.id.ew_policy_exit)?.setText(R.string.ew_policy_exit_game_gp)
    }

    findViewById<View>(R.id.ew_policy_back)?.setOnClickListener(this)
    findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
    setCanceledOnTouchOutside(false)
    setOnKeyListener { dialog, keyCode, event -> consumeKey(dialog, keyCode, event) }
  }

  // Swallows every key event, including back
  private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
    return true
  }

  override fun onClick(view: View?) {
    // Dismisses only when the interceptor reports the click as handled, so with no interceptor
    // set, clicks leave the dialog open. The interceptor from buildDialog returns true for every
    // view, so any click closes it.
    if(clickInterceptor?.onClick(view) == true) {
      if(host != null){
        host?.dismissSafely()
      } else {
        dismiss()
      }
    }
  }

  internal class ExitConfirmPolicyDialogBuilder(context: Context): BaseDialogBuilder(context, DialogType.exitConfirmPolicy) {

    private var exitCallback: PolicyListener? = null
    private var spanInterceptor: ((URLSpan) -> URLSpan?)? = null

    @Suppress("SameParameterValue")
    fun setExitCallback(f: PolicyListener?): ExitConfirmPolicyDialogBuilder {
      exitCallback = f
      return this
    }
    @Suppress("SameParameterValue")
    fun setSpanInterceptor(f: ((URLSpan) -> URLSpan?)?): ExitConfirmPolicyDialogBuilder {
      spanInterceptor = f
      return this
    }

    /**
     * Slots 2 and 3 carry the exit callback and span interceptor across re-creation. restoreState puts them
     * back.
     */
    override fun saveState(): Bundle {
      dialogInfo.getState()[2] = exitCallback
      dialogInfo.getState()[3] = spanInterceptor
      return super.saveState()
    }

    override fun restoreState(bundle: Bundle?): Boolean {
      val savedExitCallback = dialogInfo.getState()[2]
      val savedSpanInterceptor = dialogInfo.getState()[3]
      (savedExitCallback as? PolicyListener)?.let { setExitCallback(it) }
      (savedSpanInterceptor as? ((URLSpan) -> URLSpan?))?.let { setSpanInterceptor(it) }
      return super.restoreState(bundle)
    }

    override fun buildDialog(bundle: Bundle): PolicyExitDialog {
      val strongExitCallback = exitCallback
      val strongSpanInterceptor = spanInterceptor
      val interceptor = object : ClickInterceptor {
        override fun onClick(view: View?): Boolean {
          when (view?.id) {
            R.id.ew_policy_exit -> {
              strongExitCallback?.onExit()
              // Exit clears every saved state slot, dropping the stored callback and interceptor,
              // and resets privatePolicy's wasShown flag.
              dialogInfo.getState().fill(null)
              DialogType.privatePolicy.setWasShown(false)
            }
            R.id.ew_policy_back -> {
              // Back resets the wasShown flag, then opens a fresh privacy dialog with the same
              // callback, interceptor and arguments, including PublishArea.
              DialogType.privatePolicy.setWasShown(false)
              PrivacyDialog.PrivacyDialogFragment(context).apply {
                if (strongExitCallback != null) setPolicyListener(strongExitCallback)
                if (strongSpanInterceptor != null) setInterceptor(strongSpanInterceptor)
                addArguments(bundle)
              }.show()
            }
            else -> {}
          }
          return true
        }
      }
      return PolicyExitDialog(context).also {
        it.host = fragment
        // A saved area is reused; otherwise the default is stored in the bundle so the dialogs
        // opened from here keep the same area. For example, with no key the bundle gains
        // PublishArea = 2.
        if(bundle.containsKey("PublishArea")) {
          it.publishArea = bundle.getInt("PublishArea", EwPolicySDK.defaultPublishArea)
        } else {
          bundle.putInt("PublishArea", it.publishArea)
        }
        it.clickInterceptor = interceptor
        it.setupViews()
      }
    }
  }
}
