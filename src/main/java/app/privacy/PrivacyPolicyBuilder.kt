/*
 * Builds privacy-policy or user-terms HTML from one of four raw resources, chosen by region and
 * policy type, and fills in its account, website, color and email placeholders. The setters chain
 * and only store values; buildText reads them all at the end. setAccount and setPolicyAccount both
 * set the region flag, so whichever is called last decides it.
 */
package app.privacy

import android.content.Context
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.pool2.R
import com.ixtafen.policy.exception.EwPolicyException
import com.ixtafen.policy.util.ColorFormatter
import com.ixtafen.policy.util.RawResourceReader

class PrivacyPolicyBuilder(
    private val context: Context
) {
    private var policyAccount: EwPolicySDK.PolicyAccount? = null
    private var accountName: String? = null
    private var contactEmail: String? = null
    private var mainlandChina = false

    /**
     * The colors are passed to ColorFormatter as Int values; -0x1 has all bits set, that is
     * 0xFFFFFFFF.
     */
    private var foreColor = 0x3D3D3D
    private var bgColor = -0x1
    // 1: 隐私政策，其他: 用户协议
    private var policyType = 1

    fun buildText(): String {
        val policyAccount = policyAccount
        // A name from setAccount(String, String, Boolean) takes precedence over the
        // PolicyAccount's name. With neither set, building fails instead of leaving the
        // "[ixtafen]" placeholder in the text.
        val accountName = accountName ?: policyAccount?.accountName ?: throw EwPolicyException(
                "未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体"
            )

        var text = if (mainlandChina) {
            if (policyType == 1) {
                // A missing raw resource yields empty text instead of failing.
                val t = RawResourceReader.readRawResource(context, R.raw.ew_policy_cn_policy) ?: ""
                // The website link is inserted only when no name was set explicitly. The link
                // itself contains "[ixtafen]", so it must be inserted before the "[ixtafen]"
                // replacement.
                t.replace("[website]",
                if (this.accountName == null) "（<a target=\"_blank\" href=\"https://www.studio.example/\">[ixtafen]</a>）"
                else "")
                    .replace("[ixtafen]", accountName)
            } else {
                (RawResourceReader.readRawResource(context, R.raw.ew_policy_cn_terms) ?: "")
                    .replace("[ixtafen]", accountName)
            }
        } else {
            if (policyType == 1) {
                (RawResourceReader.readRawResource(context, R.raw.ew_policy_gp_policy) ?: "")
                    .replace("[ixtafen]", accountName)
            } else {
                (RawResourceReader.readRawResource(context, R.raw.ew_policy_gp_terms) ?: "")
                    .replace("[ixtafen]", accountName)
            }
        }

        // The color placeholders are filled in the same way for all four texts.
        text = text.replace("[ewForeColor]", ColorFormatter.toHexColor(foreColor))
            .replace("[ewBgColor]", ColorFormatter.toHexColor(bgColor))

        // Only setAccount sets an email, which replaces each occurrence of the built-in contact
        // address. The !! is needed because a var property cannot be smart-cast.
        if (contactEmail != null) {
            text = text.replace("privacy@studio.example", contactEmail!!)
        }
        return text
    }

    fun setForeColor(foreColor: Int): PrivacyPolicyBuilder {
        this.foreColor = foreColor
        return this
    }

    fun setBgColor(bgColor: Int): PrivacyPolicyBuilder {
        this.bgColor = bgColor
        return this
    }

    /**
     * In buildText, this explicit name takes precedence over a PolicyAccount's name, and it
     * removes the website link from the mainland privacy text.
     */
    fun setAccount(account: String, email: String, mainlandChina: Boolean): PrivacyPolicyBuilder {
        this.accountName = account
        contactEmail = email
        this.mainlandChina = mainlandChina
        return this
    }

    fun setPolicyAccount(account: EwPolicySDK.PolicyAccount): PrivacyPolicyBuilder {
        this.policyAccount = account
        // Any account other than MAINLAND_CHINA selects the non-mainland texts.
        mainlandChina = EwPolicySDK.PolicyAccount.MAINLAND_CHINA == account
        return this
    }

    fun setPolicyType(policyType: Int): PrivacyPolicyBuilder {
        this.policyType = policyType
        return this
    }

    companion object
}
