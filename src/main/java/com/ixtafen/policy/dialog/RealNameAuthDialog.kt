package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.ixtafen.pool2.R
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogType
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import com.ixtafen.policy.util.AuthState
import com.ixtafen.policy.util.DebugPolicyConfig
import com.ixtafen.policy.util.IdCardUtils
import com.ixtafen.policy.util.PolicyPrefs
import com.ixtafen.policy.util.ToastUtil

/**
 * The real-name step (China only): name and ID-card number, checked on the device (format,
 * checksum, birth date). A valid card is kept as LocalIDCardNoAuth with its birth date
 * ("user_birthday"), which EwPolicySDK.canPlayNow and isMinor read. Outside touches and keys
 * cannot close it; the close button shows only while skipping is allowed
 * (DebugPolicyConfig.isSkipAuthEnabled) and keeps SkippedAuth.
 */
class RealNameAuthDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var host: PolicyDialogFragment? = null

    init {
        setContentView(R.layout.ew_policy_dialog_real_name_auth)
        findViewById<View?>(R.id.ew_policy_submit)?.setOnClickListener(this)
        findViewById<View?>(R.id.ew_policy_close)?.also {
            it.visibility = if (DebugPolicyConfig.isSkipAuthEnabled) View.VISIBLE else View.GONE
            it.setOnClickListener(this)
        }
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ew_policy_submit -> {
                val name = findViewById<EditText>(R.id.ew_policy_name_input)?.text?.toString()?.trim().orEmpty()
                val idCard = findViewById<EditText>(R.id.ew_policy_id_card_input)?.text?.toString()?.trim().orEmpty()
                // parseBirthdate checks the format first, so the checksum only sees 18 characters.
                val birthTime = IdCardUtils.parseBirthdate(idCard)?.takeIf {
                    name.isNotEmpty() && IdCardUtils.isValidChecksum(idCard) && IdCardUtils.isValidBirthday(idCard)
                }
                if (birthTime == null) {
                    ToastUtil.showShortToast(context, R.string.ew_policy_auth_failed)
                    return
                }
                PolicyPrefs.putLong(context, "user_birthday", birthTime)
                saveAuthMode(EwPolicySDK.AuthMode.LocalIDCardNoAuth)
                ToastUtil.showShortToast(context, R.string.ew_policy_auth_succeed)
            }
            R.id.ew_policy_close -> saveAuthMode(EwPolicySDK.AuthMode.SkippedAuth)
        }
        host?.dismissSafely() ?: dismiss()
    }

    private fun saveAuthMode(mode: EwPolicySDK.AuthMode) {
        PolicyPrefs.putInt(context, "auth_state", mode._value)
        AuthState.authMode = mode
    }

    internal class AuthDialogBuilder(context: Context) : BaseDialogBuilder(context, DialogType.realNameAuth) {

        fun setAppId(appId: String): AuthDialogBuilder {
            args.putString("AppId", appId)
            return this
        }

        override fun buildDialog(args: Bundle): RealNameAuthDialog {
            return RealNameAuthDialog(context).also {
                it.host = fragment
            }
        }
    }
}
