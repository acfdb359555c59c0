/*
 * Gathers the policy module's entry points: it reads the saved policy-acceptance flag and
 * authentication mode, hands out the dialog builders, and applies a play-time rule for minors. The
 * minor checks take the birth time from DebugPolicyConfig when it is set, otherwise from the saved
 * "user_birthday" preference, and read the clock in GMT+8 from serverTime. scheduleCurfewCheck
 * posts one main-thread callback at a time, guarded by pending, which tells every
 * PlayStateListener in stateNotifier whether play is now allowed.
 */
package com.ixtafen.policy

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PrivacyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.util.AuthState
import com.ixtafen.policy.util.BootTime
import com.ixtafen.policy.util.DebugPolicyConfig
import com.ixtafen.policy.util.HolidayChecker
import com.ixtafen.policy.util.IdCardUtils
import com.ixtafen.policy.util.ListenerNotifier
import com.ixtafen.policy.util.PolicyPrefs
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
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

  /**
   * Declaration order differs from the codes, so persist and compare no rather than ordinal.
   */
  enum class DisagreeState(val no: Int) {
    OnBottom(2), OnLeft(3), Invisible(1), OnLineCtrl(4)
  }

  enum class AuthMode(val _value: Int) {
    /**
     * Codes fall from 4 to -1; getAuthMode matches a saved int against _value and falls back to
     * UnAuth's -1 when nothing was saved.
     */
    RealAuth(4), DatabaseCompareAuth(3), ServiceAutoPassAuth(2), LocalIDCardNoAuth(1), SkippedAuth(0), UnAuth(-1)
  }

  /**
   * accountName repeats across constants, so EwPolicyWebView looks an account up by no, which runs
   * from 1 to 12.
   */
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
   * PolicyExitDialog treats area 1 as mainland China, so this default of 2 selects the GP texts.
   */
  val defaultPublishArea: Int = 2

  private val stateNotifier = ListenerNotifier<PlayStateListener>()
  /**
   * Both loaders check this before reading preferences; while it is false they reload on every
   * call.
   */
  private var authLoaded = false

  @JvmStatic
  val serverTime: Long
    get() = BootTime.currentTime()

  @JvmStatic
  fun policyBuilder(context: Context) = PrivacyPolicyBuilder(context)

  @JvmStatic
  fun isPolicyAccepted(context: Context): Boolean {
    if(!authLoaded) {
      AuthState.state.copyFrom(PrefFlagState(context, "policy_state"))
    }
    return AuthState.state.checkFlag(1L)
  }

  /** Minors may only play from 20:00 to 21:00 (GMT+8) on Fridays and holidays. */
  @JvmStatic
  fun canPlayNow(context: Context): Boolean {
    val birthTime = DebugPolicyConfig.birthTimeMillis
      ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
    // Adults may always play. A minor may play only when the GMT+8 day is a Friday or a holiday
    // and the hour is 20, so 20:59 passes and 21:00 fails.
    return if(IdCardUtils.isMinor(birthTime)) {
      val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
      calendar.time = Date(serverTime)
      if(calendar[Calendar.DAY_OF_WEEK] == Calendar.FRIDAY || HolidayChecker.isHoliday(calendar)) {
        calendar[Calendar.HOUR_OF_DAY] == 20
      } else false
    }else true
  }

  @JvmStatic
  fun isMinor(context: Context): Boolean {
    val birthTime = DebugPolicyConfig.birthTimeMillis
      ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
    return IdCardUtils.isMinor(birthTime)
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
  internal fun realNameAuthBuilder(context: Context): RealNameAuthDialog.AuthDialogBuilder {
    return RealNameAuthDialog.AuthDialogBuilder(context)
  }

  @JvmStatic
  fun getAuthMode(context: Context): AuthMode {
    if(!authLoaded) {
      // A saved value that matches no constant leaves AuthState.authMode unchanged; a stored 3
      // yields DatabaseCompareAuth.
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

  /**
   * Set when a callback is posted and cleared by whichever one runs, so repeated
   * scheduleCurfewCheck calls never stack callbacks.
   */
  private var pending: Boolean = false
  private fun onCurfewEnd() {
    stateNotifier.notifyListeners { onStateChanged(true) }
    pending = false
  }

  private fun onCurfewStart() {
    stateNotifier.notifyListeners { onStateChanged(false) }
    pending = false
  }

  /** Schedules a notification for when a minor's allowed play hour starts or ends. */
  fun scheduleCurfewCheck(context: Context) {
    if(pending) return
    if(isMinor(context)) {
      val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
      calendar.time = Date(serverTime)
      val hour = calendar[Calendar.HOUR_OF_DAY]
      if(calendar[Calendar.DAY_OF_WEEK] == Calendar.FRIDAY || HolidayChecker.isHoliday(calendar)) {
        if(hour < 21) {
          pending = true
          if(hour == 20) {
            // Posted during 20:00-20:59, this fires at 21:00 and reports false; serverTime %
            // 3600000 is the time already spent in the hour, so at 20:40 the delay is 3600000 -
            // 2400000 = 1200000 ms.
            Handler(Looper.getMainLooper()).postDelayed({ onCurfewStart() }, 3600000L - serverTime % 3600000L)
          } else {
            // Fires at 20:00 and reports true: at 18:15 the delay is 2 * 3600000 - 900000 =
            // 6300000 ms, or 1 h 45 min.
            Handler(Looper.getMainLooper()).postDelayed({ onCurfewEnd() }, (20 - hour) * 3600000L - serverTime % 3600000L)
          }
        }
      }
    }
  }
}
