package com.ixtafen.policy

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PrivacyDialog
import com.ixtafen.policy.util.AuthState
import com.ixtafen.policy.util.PolicyPrefs
import app.privacy.PrivacyPolicyBuilder
import app.state.PrefFlagState

@Suppress("SpellCheckingInspection")
object EwPolicySDK {

  /**
   * Each constant carries a fixed numeric code in no.
   */
  enum class DisagreeAction(val no: Int) {
    Exit(1), ShowDialog(2), ShowToast(3), OnLineCtrl(4)
  }

  enum class DisagreeState(val no: Int) {
    OnBottom(2), OnLeft(3), Invisible(1), OnLineCtrl(4)
  }

  /**
   * _value is the number stored under "auth_state". UnAuth (-1) is the default read when nothing
   * is stored.
   */
  enum class AuthMode(val _value: Int) {
    RealAuth(4), DatabaseCompareAuth(3), ServiceAutoPassAuth(2), LocalIDCardNoAuth(1), SkippedAuth(0), UnAuth(-1)
  }

  enum class PolicyAccount(val accountName: String, val no: Int) {
    MAINLAND_CHINA("示例数码工作室", 1),
    GP_FOCUS_APPS("Alpha Labs", 2),
    GP_IXTAFEN("Example Publisher", 3),
    GP_CREATIVE_APPS("Bravo Labs", 4),
    GP_PUZZLE_GAME_FOR_FREE("Charlie Labs", 5),
    GP_HAPPY_COLORING("Delta Labs", 6),
    GP_COLOR_FIT("Echo Labs", 7),
    GP_DRAW_APP("Foxtrot Labs", 8),
    GP_Hydodo("Golf Labs", 9),
    GP_COLOR_JOY("Hotel Labs", 10),
    GP_HUNDONG_SOULBOX("India Labs", 11),
    GP_HAPPY_DRAW("Golf Labs", 12);
  }

  /**
   * The dialogs treat area 1 as mainland China. Any other value, including this default, selects
   * the GP texts.
   */
  val defaultPublishArea: Int = 2

  private var authLoaded = false

  @JvmStatic
  fun policyBuilder(context: Context) = PrivacyPolicyBuilder(context)

  @JvmStatic
  fun isPolicyAccepted(context: Context): Boolean {
    if(!authLoaded) {
      AuthState.state.copyFrom(PrefFlagState(context, "policy_state"))
    }
    // Acceptance is recorded as flag 1 in the "policy_state" store.
    return AuthState.state.checkFlag(1L)
  }

  @JvmStatic
  internal fun createPolicyDialog(activity: FragmentActivity): PrivacyDialog.PrivacyDialogFragment {
    return PrivacyDialog.PrivacyDialogFragment(activity)
  }

  @JvmStatic
  internal fun confirmBuilder(context: Context): NetworkErrorDialog.NetworkErrorDialogBuilder {
    return NetworkErrorDialog.NetworkErrorDialogBuilder(context)
  }

  @JvmStatic
  fun getAuthMode(context: Context): AuthMode {
    if(!authLoaded) {
      // If the stored number matches no AuthMode, AuthState.authMode keeps whatever value it
      // already had.
      val savedMode = PolicyPrefs.getInt(context, "auth_state", AuthMode.UnAuth._value)
      for (e in AuthMode.values()) {
        if(e._value == savedMode) {
          AuthState.authMode = e
          break
        }
      }
    }
    return AuthState.authMode
  }
}
