/*
 * Displays the generated privacy-policy HTML in a WebView configured from XML attributes. The
 * constructors that take an AttributeSet read colours, policy type and account details into a
 * PrivacyPolicyBuilder and load the page 200 ms later. The context-only constructor sets nothing
 * up, so it shows no policy.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import app.privacy.PrivacyPolicyBuilder
import com.ixtafen.pool2.R

class EwPolicyWebView : WebView {

  constructor(context: Context): super(context)

  constructor(context: Context, set: AttributeSet?): super(context, set) {
    applyAttributes(context, set, 0)
  }

  constructor(context: Context, set: AttributeSet?, defStyle: Int): super(context, set, defStyle) {
    applyAttributes(context, set, defStyle)
  }

  private fun loadPolicyHtml(builder: PrivacyPolicyBuilder) {
    loadDataWithBaseURL(null, builder.buildText(), "text/html", "UTF-8", null)
  }

  private fun applyAttributes(context: Context, set: AttributeSet?, def: Int) {
    if(set == null) {
      return
    }
    val typedArray = context.obtainStyledAttributes(set, R.styleable.EwPolicyWebView, def, 0)
    // Defaults: dark gray text on a white background
    val fontColor = typedArray.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3d3d3d)
    val bgColor = typedArray.getColor(R.styleable.EwPolicyWebView_bgColor, 0xffffff)
    // Any value other than 1 becomes policy type 2 when the builder is set up.
    val policyType = typedArray.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)
    val account = typedArray.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
    // The default 0 matches no account, since the codes start at 1, so the custom account path is
    // taken.
    val accountItem = EwPolicySDK.PolicyAccount.values().firstOrNull { account == it.no }
    val customAccount = typedArray.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
    // An explicit isCNAccount wins; otherwise a set customPolicyBriefAccount gives false, and
    // leaving both unset gives true.
    val isCNEmail = when {
      typedArray.hasValue(R.styleable.EwPolicyWebView_isCNAccount) -> typedArray.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
      typedArray.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount) -> false
      else -> true
    }
    val email = typedArray.getString(R.styleable.EwPolicyWebView_customEmail)
    val builder = EwPolicySDK.policyBuilder(context)
      .setForeColor(fontColor)
      .setBgColor(bgColor)
      .setPolicyType(if(policyType == 1) 1 else 2)
    // A predefined account takes precedence; the custom one needs both a name and an email, or no
    // account is set at all.
    if(accountItem != null) {
      builder.setPolicyAccount(accountItem)
    } else {
      if(!customAccount.isNullOrEmpty() && !email.isNullOrEmpty()){
        builder.setAccount(customAccount, email, isCNEmail)
      }
    }
    postDelayed({ loadPolicyHtml(builder) }, 200)
    typedArray.recycle()
  }
}
