/*
 * Shows a modal privacy-policy dialog whose message is built from an HTML string resource, with
 * each link span replaced by an interceptor-supplied span or a SafeURLSpan, and whose accept and
 * disagree buttons drive a PolicyListener. The nested PrivacyDialogFragment builder copies options
 * from a Bundle into a new PrivacyDialog and installs one click listener for both buttons. It then
 * calls setupContent, which must come last because it reads those fields to pick the layout,
 * checkbox and button arrangement. An unticked checkbox makes accept schedule blink messages that
 * handleMessage turns into animation; ticking the box or dismissing cancels them. saveState and
 * restoreState carry the listener and interceptor through dialogInfo state slots 2 and 3, and
 * carry the checkbox value through args.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.ads3.EventTracker
import com.ralvodex.sdk.SDKAgent
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.pool2.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogType
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import com.ixtafen.policy.util.AuthState
import com.ixtafen.policy.util.DisplayUtil
import com.ixtafen.policy.util.SafeURLSpan
import com.ixtafen.policy.util.ToastUtil
import policy.PolicyListener
import app.state.PrefFlagState

/**
 * Only the nested builder can create it, because the constructor is private; as Handler.Callback
 * it receives the delayed blink messages.
 */
class PrivacyDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), Handler.Callback {

    /**
     * The value 1 selects one layout and message and allows the checkbox; any other value hides
     * the checkbox, rewrites link hosts and passes true as SafeURLSpan's second argument.
     */
    private var publishArea = EwPolicySDK.defaultPublishArea
    /**
     * OnLineCtrl defers the choice to an online parameter in layoutButtons; buildDialog overwrites
     * it only when the bundle has a DisagreeState key.
     */
    private var disagreeState = EwPolicySDK.DisagreeState.OnLineCtrl
    /**
     * Must be set before setupContent, which attaches it to both buttons; left null, the buttons
     * do nothing.
     */
    private var buttonClickListener: View.OnClickListener? = null
    private var policyFragment: PolicyDialogFragment? = null
    /**
     * Its result is used only when non-null and a different object from the span passed in.
     */
    private var spanInterceptor: ((URLSpan) -> URLSpan?)? = null
    private var checkBoxVisible = false // 默认隐藏复选框
    /**
     * Starting true lets accept pass whenever no checkbox is shown; setupContent also forces it
     * true in that case.
     */
    private var checked: Boolean = true // 初始状态

    /**
     * Wall-clock milliseconds of the last checkbox toast, used to allow at most one toast per 2000
     * ms.
     */
    private var lastToastTime: Long = 0L
    /**
     * Set only when the checkbox is visible and the background view exists; while null,
     * requireChecked returns false without blinking.
     */
    private var checkBackgroundView: View? = null

    /**
     * Created lazily on the main looper with this dialog as callback; it only ever carries what =
     * 0 messages.
     */
    private var handler: Handler? = null
    private var blinkAnimator: ObjectAnimator? = null

    /**
     * Returning true consumes every key event, so the back key cannot cancel the dialog; together
     * with setCanceledOnTouchOutside(false), it leaves the buttons as the only way to close it
     * from the UI.
     */
    private fun blockBackKey(d: DialogInterface, keyCode: Int, event: KeyEvent?) = true

    private fun onCheckClicked(view: View) {
        // The new value is read from the view's selected state, not from the field, so the view
        // stays the source of truth.
        checked = !view.isSelected
        view.isSelected = checked
        // Ticking the box drops pending blink messages and cancels a running blink, whose cancel
        // listener hides the background; unticking starts nothing.
        if (checked) {
            handler?.removeMessages(0)
            blinkAnimator?.let { if (it.isRunning) it.cancel() }
        }
    }

    /**
     * Gate for the accept button. It returns true when ticked; otherwise it may toast, schedules
     * the blink and returns false.
     */
    private fun requireChecked(): Boolean {
        if (checked) return true

        val time = System.currentTimeMillis()
        // Example: failed taps at 0 ms and 1500 ms show one toast; a tap at 2500 ms shows another
        // because 2500 exceeds 2000.
        if (time - lastToastTime > 2000L) {
            ToastUtil.showShortToast(context, R.string.ew_policy_private_policy_checkbox_toast)
            lastToastTime = time
        }

        val target = checkBackgroundView ?: return false
        var animator = blinkAnimator
        if (animator == null) {
            // Seven alpha keyframes over 1300 ms give three flashes of about 217 ms per segment
            // and end fully transparent.
            animator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f, 0f, 1f, 0f, 1f, 0f)
            animator.duration = 1300L
            // The start callback shows the background at alpha 0; end and cancel both hide it
            // again, so it is visible only during a blink.
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    target.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                    target.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(animation: Animator) {
                    target.alpha = 0f
                    target.visibility = View.VISIBLE
                }
            })
        }
        // Cancelling first lets the next scheduled start replay from the beginning; cancel also
        // fires onAnimationCancel, which hides the view.
        if (animator!!.isRunning) animator.cancel()
        var h = handler
        if (h == null) {
            h = Handler(Looper.getMainLooper(), this).also { handler = it }
        }
        blinkAnimator = animator
        // Two runs are scheduled. The first ends at 1500 + 1300 = 2800 ms, well before the 4300 ms
        // start, so they never overlap.
        h.sendEmptyMessageDelayed(0, 1500L)
        h.sendEmptyMessageDelayed(0, 4300L)

        return false
    }

    private fun toSpannedText(string: String): CharSequence {
        // FROM_HTML_MODE_LEGACY needs API 24 (N); older devices use the single-argument overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(string)
        }
    }

    /**
     * The position and flags are read before removal so the replacement covers exactly the same
     * text range with the same flags.
     */
    private fun replaceUrlSpan(ssb: SpannableStringBuilder, span: URLSpan) {
        val start = ssb.getSpanStart(span)
        val end = ssb.getSpanEnd(span)
        val flags = ssb.getSpanFlags(span)

        val customizedSpan = spanInterceptor?.invoke(span)
        // If the interceptor returns null or hands back the same span, a SafeURLSpan for the same
        // URL is used instead.
        val replacement = if (customizedSpan != null && customizedSpan != span) {
            customizedSpan
        } else {
            SafeURLSpan(span.url, publishArea != 1)
        }
        ssb.setSpan(replacement, start, end, flags)
        ssb.removeSpan(span)
    }

    private fun layoutButtons(
        ewAccept: View,
        ewDisagree: View,
        disagreeState: EwPolicySDK.DisagreeState,
        landscapeSmallScreen: Boolean
    ) {
        var actualDisagreeState = disagreeState
        // Example: a missing or non-numeric parameter gives OnBottom.no and resolves to OnBottom.
        // A number that matches no state, or matches OnLineCtrl itself, falls back to OnLeft.
        if (actualDisagreeState == EwPolicySDK.DisagreeState.OnLineCtrl) {
            val onlineCtrl = SDKAgent.getOnlineParam(
                "ew_policy_disagree_state"
            ).toIntOrNull() ?: EwPolicySDK.DisagreeState.OnBottom.no
            actualDisagreeState = EwPolicySDK.DisagreeState.values().firstOrNull {
                it.no == onlineCtrl && it != EwPolicySDK.DisagreeState.OnLineCtrl
            } ?: EwPolicySDK.DisagreeState.OnLeft
        }

        // OnBottom is kept only on landscape screens that are not large; everywhere else it
        // becomes OnLeft.
        if (!landscapeSmallScreen && actualDisagreeState == EwPolicySDK.DisagreeState.OnBottom) {
            actualDisagreeState = EwPolicySDK.DisagreeState.OnLeft
        }

        when (actualDisagreeState) {
            // Builds a horizontal chain with disagree on the left and accept on the right,
            // weighted 1:2.
            EwPolicySDK.DisagreeState.OnLeft -> {
                val params = ewAccept.layoutParams as ConstraintLayout.LayoutParams
                val paramsBtnDisagree = ewDisagree.layoutParams as ConstraintLayout.LayoutParams

                params.setMargins(0, 0, 0, 0)
                params.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                params.leftToRight = R.id.ew_policy_disagree
                params.horizontalWeight = 2f
                ewAccept.layoutParams = params

                paramsBtnDisagree.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                paramsBtnDisagree.rightToLeft = R.id.ew_policy_accept
                paramsBtnDisagree.rightToRight = ConstraintLayout.LayoutParams.UNSET
                paramsBtnDisagree.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                paramsBtnDisagree.topToBottom = ConstraintLayout.LayoutParams.UNSET
                paramsBtnDisagree.horizontalWeight = 1f
                paramsBtnDisagree.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                // A 12 dp gap is converted to pixels; at density 2.0 that is 24 px on the disagree
                // button's right.
                paramsBtnDisagree.setMargins(0, 0, (12 * context.resources.displayMetrics.density).toInt(), 0)
                ewDisagree.layoutParams = paramsBtnDisagree
                ewDisagree.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }

            EwPolicySDK.DisagreeState.Invisible -> {
                // GONE removes the button from the layout as well as hiding it.
                ewDisagree.visibility = View.GONE
            }

            else -> return
        }
    }

    /**
     * Runs for each delayed what = 0 message and starts the blink only if one is not already
     * running; returning true marks the message handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        blinkAnimator?.let {
            if (!it.isRunning) it.start()
        }
        return true
    }

    /**
     * Builds the views from fields the builder has already set, so it must run once per dialog
     * after those assignments.
     */
    private fun setupContent() {
        if (publishArea != 1) {
            checkBoxVisible = false
        }
        // A hidden checkbox counts as ticked, so requireChecked never blocks accept in that case.
        if (!checkBoxVisible) checked = true

        val contentView = if (publishArea != 1) {
            R.layout.ew_policy_dialog_private_policy_gp
        } else {
            R.layout.ew_policy_dialog_private_policy
        }

        val msgRes = if (publishArea != 1) {
            R.string.ew_policy_pp_footer
        } else {
            R.string.ew_policy_private_policy_msg
        }

        setContentView(contentView)

        val ewAccept = findViewById<View>(R.id.ew_policy_accept)
        val ewDisagree = findViewById<View>(R.id.ew_policy_disagree)

        ewAccept?.setOnClickListener(buttonClickListener)
        ewDisagree?.setOnClickListener(buttonClickListener)

        // Along with the key listener below, it prevents cancelling by touches or keys.
        setCanceledOnTouchOutside(false)
        setOnKeyListener { d, keyCode, event -> blockBackKey(d, keyCode, event) }

        // Set privacy message
        findViewById<TextView>(R.id.ew_policy_private_policy_msg)?.let { tv ->
            tv.movementMethod = LinkMovementMethod.getInstance()
            var str = context.resources.getString(msgRes)
            if (publishArea != 1) {
                str = str.replace("""ew://policy.example""".toRegex(), "ew://${context.packageName}")
            }

            val ssb = toSpannedText(str) as SpannableStringBuilder
            // getSpans returns an array snapshot, so removing and adding spans inside the loop
            // does not disturb the iteration.
            val spans = ssb.getSpans(0, ssb.length, URLSpan::class.java)
            for (span in spans) {
                if (span != null) replaceUrlSpan(ssb, span)
            }
            tv.text = ssb
        }

        // Checkbox after policy msg
        if (checkBoxVisible) {
            var bg: View? = null
            (ewAccept?.parent as? ConstraintLayout)?.let { layout ->
                val params = layout.layoutParams
                if (params is ConstraintLayout.LayoutParams) {
                    // Integer division shrinks the button container's top margin to a third, for
                    // example 30 px to 10 px or 20 px to 6 px, to make room for the checkbox row.
                    params.topMargin = params.topMargin / 3
                    layout.layoutParams = params
                }
            }

            findViewById<TextView>(R.id.ew_policy_check_text)?.let { tv ->
                tv.movementMethod = LinkMovementMethod.getInstance()
                val str = context.resources.getString(R.string.ew_policy_private_policy_checkbox_text)
                val ssb = toSpannedText(str) as SpannableStringBuilder
                val spans = ssb.getSpans(0, ssb.length, URLSpan::class.java)
                for (span in spans) {
                    if (span != null) replaceUrlSpan(ssb, span)
                }
                tv.text = ssb
            }

            findViewById<View>(R.id.ew_policy_check)?.let {
                // Reflects the bundle-restored checked value, so a re-shown dialog keeps the
                // user's earlier choice.
                it.isSelected = checked
                it.visibility = View.VISIBLE
                it.setOnClickListener { v -> onCheckClicked(v) }
            }

            findViewById<View>(R.id.ew_policy_check_bg)?.let {
                // Starts hidden; only the blink animator makes it visible.
                it.visibility = View.INVISIBLE
                bg = it
            }

            checkBackgroundView = bg
        }

        // Layout buttons
        val portrait = DisplayUtil.isPortrait(context)
        val largeScreen = DisplayUtil.isLargeScreen(context)
        if (ewAccept != null && ewDisagree != null) {
            // Layout is adjusted only when both buttons exist; landscapeSmallScreen is true only
            // for landscape on a screen that is not large.
            layoutButtons(ewAccept, ewDisagree, disagreeState, !portrait && !largeScreen)
        }

        // Landscape scroll fix
        if (!portrait) {
            // The description view is briefly stretched to measure the largest height it can take,
            // then capped at that height while wrapping its content.
            val descView = findViewById<View>(R.id.ew_desc) ?: return
            val parent = descView.parent
            val layoutParams = descView.layoutParams
            if (descView is ScrollView && parent is ConstraintLayout && layoutParams is ConstraintLayout.LayoutParams) {
                // The description is measured down to the button row for non-1 areas and down to
                // the checkbox for area 1; if that view is absent, the layout is left untouched.
                val bottomId = if (publishArea != 1) R.id.ew_buttons else R.id.ew_policy_check
                if (findViewById<View>(bottomId) == null) return

                // Inside this branch portrait is false, so the landscape width dimension is the
                // one used.
                val w = context.resources.getDimension(
                    if (portrait) R.dimen.ew_policy_dialog_width else R.dimen.ew_policy_dialog_land_width
                ).toInt()
                // Example: a 1080 px tall screen with a 72 px status bar measures at 1008 px.
                val h = context.resources.displayMetrics.let { it.heightPixels - DisplayUtil.getStatusBarHeight(context) }

                val oldMaxHeight = layoutParams.matchConstraintMaxHeight
                // Height 0 means MATCH_CONSTRAINT, so during the measure the view fills the space
                // down to bottomId, and a max height of 0 removes any cap.
                layoutParams.height = 0
                layoutParams.matchConstraintMaxHeight = 0
                layoutParams.bottomToTop = bottomId

                parent.layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                parent.measure(
                    View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY),
                )
                // Taking the maximum means an existing cap is never lowered. Example: old 0 and
                // measured 420 give a 420 px cap.
                layoutParams.matchConstraintMaxHeight = maxOf(
                    oldMaxHeight,
                    descView.measuredHeight,
                )
                // Restoring wrap-content and dropping the temporary constraint lets the dialog
                // shrink to its content again, with the description capped.
                layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                parent.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            }
        }
    }

    /**
     * Dialog builder for DialogType.privatePolicy. The listener and interceptor cannot be stored
     * in a Bundle, so they are held here and in dialogInfo state.
     */
    internal class PrivacyDialogFragment : BaseDialogBuilder {

        private var policyListener: PolicyListener? = null
        private var interceptor: ((URLSpan) -> URLSpan?)? = null

        constructor(context: Context) : super(context, DialogType.privatePolicy)

        constructor(context: FragmentActivity) : super(context, DialogType.privatePolicy)

        /**
         * Stops pending blink messages and any running blink before base handling, so no animation
         * starts on a dismissed dialog.
         */
        override fun onDismiss(stateSaved: Boolean, dialog: DialogInterface) {
            (dialog as? PrivacyDialog)?.let {
                it.handler?.removeMessages(0)
                it.blinkAnimator?.let { a -> if (a.isRunning) a.cancel() }
            }
            super.onDismiss(stateSaved, dialog)
        }

        /**
         * Reads options from the bundle into a new dialog, wires the click handling, builds the
         * views, then logs the popup.
         */
        override fun buildDialog(bundle: Bundle): PrivacyDialog {
            val policyState = PrefFlagState(context, "policy_state")
            // A local captured by the click listener, so double-tap timing belongs to this one
            // built dialog.
            var lastClickTime = 0L
            val dialog = PrivacyDialog(context).apply {
                policyFragment = this@PrivacyDialogFragment.fragment

                var disagreeAction = EwPolicySDK.DisagreeAction.OnLineCtrl

                if (bundle.containsKey("PublishArea")) {
                    publishArea = bundle.getInt("PublishArea", EwPolicySDK.defaultPublishArea)
                } else {
                    // Writing the default back keeps PublishArea in the bundle that the ShowDialog
                    // path merges into args.
                    bundle.putInt("PublishArea", publishArea)
                }

                if (bundle.containsKey("DisagreeState")) {
                    val intValue = bundle.getInt("DisagreeState", EwPolicySDK.DisagreeState.OnLineCtrl.no)
                    // An unknown value, or OnLineCtrl's own number, resolves to OnLeft, so a
                    // bundle value never defers to the online parameter.
                    disagreeState = EwPolicySDK.DisagreeState.values().firstOrNull { it.no == intValue
                        && it != EwPolicySDK.DisagreeState.OnLineCtrl
                    } ?: EwPolicySDK.DisagreeState.OnLeft
                }

                if (bundle.containsKey("DisagreeAction")) {
                    val intValue = bundle.getInt("DisagreeAction", EwPolicySDK.DisagreeAction.OnLineCtrl.no)
                    // Same rule as above: an unknown value or OnLineCtrl resolves to ShowDialog.
                    disagreeAction = EwPolicySDK.DisagreeAction.values().firstOrNull { it.no == intValue
                        && it != EwPolicySDK.DisagreeAction.OnLineCtrl
                    } ?: EwPolicySDK.DisagreeAction.ShowDialog
                }

                if (bundle.containsKey("CheckBoxVisible")) {
                    checkBoxVisible = bundle.getBoolean("CheckBoxVisible")
                }

                if (bundle.containsKey("CheckBoxChecked")) {
                    checked = bundle.getBoolean("CheckBoxChecked")
                }

                // The listener is captured now; calling setPolicyListener later does not change
                // this dialog.
                val listener = policyListener
                spanInterceptor = interceptor
                // One handler serves both buttons. Branches that return early keep the dialog
                // open; every other path reaches the dismiss at the end.
                buttonClickListener = View.OnClickListener { view ->
                    var da = disagreeAction
                    when (view?.id) {
                        R.id.ew_policy_accept -> {
                            if (requireChecked()) {
                                EventTracker.logEventWithParam(context, "button_click", "button_id", "privacy_confirm")
                                // Stores flag 1 in policy_state and copies it into AuthState
                                // before notifying the listener; the null fill then clears
                                // dialogInfo state, including slots 2 and 3 written by saveState.
                                policyState.setFlag(1L)
                                AuthState.state.copyFrom(policyState)
                                listener?.onAccept()
                                dialogInfo.getState().fill(null)
                            } else {
                                // A blocked accept is logged separately and leaves the dialog
                                // open.
                                EventTracker.logEventWithParam(context, "button_click", "button_id", "privacy_confirm_invalid")
                                return@OnClickListener
                            }
                        }

                        R.id.ew_policy_disagree -> {
                            if (da == EwPolicySDK.DisagreeAction.OnLineCtrl) {
                                // A missing or non-numeric value defaults to ShowDialog, as does
                                // any number that matches no concrete action.
                                val intValue = SDKAgent.getOnlineParam(
                                    "ew_policy_disagree_action"
                                ).toIntOrNull() ?: EwPolicySDK.DisagreeAction.ShowDialog.no
                                da = EwPolicySDK.DisagreeAction.values().firstOrNull { it.no == intValue
                                    && it != EwPolicySDK.DisagreeAction.OnLineCtrl
                                } ?: EwPolicySDK.DisagreeAction.ShowDialog
                            }

                            // ShowToast is allowed only when publishArea is 1; otherwise the
                            // disagree button falls back to ShowDialog.
                            if (publishArea != 1
                                && da == EwPolicySDK.DisagreeAction.ShowToast
                            ) {
                                da = EwPolicySDK.DisagreeAction.ShowDialog
                            }

                            when (da) {
                                EwPolicySDK.DisagreeAction.ShowDialog -> {
                                    // The current checkbox value is saved into args so the
                                    // exit-confirm dialog, and any re-show of this one, keep it.
                                    bundle.putBoolean("CheckBoxChecked", checked)
                                    args.putAll(bundle)
                                    launchPolicyPage(listener, interceptor)
                                }

                                EwPolicySDK.DisagreeAction.ShowToast -> {
                                    // Example: the first tap shows the toast and records time t; a
                                    // tap at t+800 exits. A tap at t+200 is ignored without
                                    // resetting t, and a tap at t+3000 shows the toast again and
                                    // restarts timing.
                                    val time = System.currentTimeMillis()
                                    val gap = time - lastClickTime
                                    // A second tap within 400-2000 ms confirms the exit
                                    if (gap in 400..2000) {
                                        listener?.onExit()
                                        dialogInfo.getState().fill(null)
                                    } else {
                                        if (lastClickTime == 0L || gap > 2000) {
                                            lastClickTime = time
                                            ToastUtil.showShortToast(context, R.string.ew_policy_exit_policy_tip)
                                            return@OnClickListener
                                        }
                                        return@OnClickListener
                                    }
                                }

                                EwPolicySDK.DisagreeAction.Exit -> {
                                    // Exits at once, with no confirmation.
                                    listener?.onExit()
                                    dialogInfo.getState().fill(null)
                                }

                                else -> {}
                            }
                        }

                        else -> {}
                    }
                    policyFragment?.dismissSafely() ?: dismiss()
                }
            }

            // Runs after the apply block so every field it reads is already set.
            dialog.setupContent()
            var flags = "non_first_time"
            // flags becomes first_time only if setFlagIfUnset invokes the lambda; otherwise the
            // event reports non_first_time.
            policyState.setFlagIfUnset(8L) {
                flags = "first_time"
                true
            }
            EventTracker.logEventWithParams(
                context,
                "popup_window",
                "popup_id", "privacy",
                "flags", flags
            )
            return dialog
        }

        private fun launchPolicyPage(listener: PolicyListener?, interceptor: ((URLSpan) -> URLSpan?)?) {
            // Resets the exit dialog's shown marker so it can appear again, then passes the
            // listener, interceptor and current args on to it.
            DialogType.exitConfirmPolicy.setWasShown(false)
            PolicyExitDialog.ExitConfirmPolicyDialogBuilder(context)
                .setExitCallback(listener)
                .setSpanInterceptor(interceptor)
                .addArguments(args)
                .show()
        }

        /**
         * Non-Bundle objects go into dialogInfo state slots 2 and 3, and the live checkbox value
         * goes into args, before the base builder saves its state.
         */
        override fun saveState(): Bundle {
            dialogInfo.getState()[2] = policyListener
            dialogInfo.getState()[3] = interceptor
            val dialog = fragment?.dialog
            if (dialog is PrivacyDialog) {
                args.putBoolean("CheckBoxChecked", dialog.checked)
            }
            return super.saveState()
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInfo.getState()[2] as? PolicyListener)?.let { setPolicyListener(it) }
            (dialogInfo.getState()[3] as? ((URLSpan) -> URLSpan?))?.let { setInterceptor(it) }
            // The slots are reapplied through the public setters before the base restore runs.
            return super.restoreState(bundle)
        }

        /**
         * 设置隐私政策类型, 会自动从中确定是否显示复选框<br>
         * 该设置必须在[show]之前设置
         */
        fun setDisplayMode(publishArea: Int): PrivacyDialogFragment {
            args.putInt("PublishArea", publishArea)
            // Also stores a PolicyIsCNAccount boolean that is true exactly when the value is 1.
            args.putBoolean("PolicyIsCNAccount", publishArea == 1)
            return this
        }

        /**
         * 设置隐私政策弹出框选择状态回调
         */
        fun setPolicyListener(policyListener: PolicyListener): PrivacyDialogFragment {
            // Read when buildDialog runs and saved to slot 2 by saveState.
            this.policyListener = policyListener
            return this
        }

        /**
         * 设置站点链接拦截方案。<br>
         * 该拦截方案将在 {@link SafeURLSpan} 之前被调用。<br>
         * 当该方法返回null时，后续流程将继续执行。<br>
         * 当该方法返回非null的[URLSpan]对象，该对象将被替换原先的 {@link URLSpan}（亦包括可能存在的 {@link SafeURLSpan}）。
         *
         * @param func 拦截方案，输入参数为准备被替换的[URLSpan]对象。
         */
        fun setInterceptor(func: (span: URLSpan) -> URLSpan?): PrivacyDialogFragment {
            // Copied into the dialog's spanInterceptor at build time and handed on to the
            // exit-confirm dialog.
            interceptor = func
            return this
        }
    }
}
