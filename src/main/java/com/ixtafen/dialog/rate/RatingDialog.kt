/*
 * Shows a rating dialog that can't be cancelled, with a star bar, an animated hand hint and a rate
 * button, and sends the chosen rating to a feedback, store or in-app review path. Builder collects
 * the threshold and dismiss settings, and build() initializes SharedPrefs before creating the
 * dialog. Touching the bar stops the hint and shows the button. Clicking the button runs
 * handleRateClick, which compares the rating with threshold and, when dismissOnRate is set, picks
 * a path. The hint animation starts only on the first window focus gain.
 */
package com.ixtafen.dialog.rate

import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.sdk.SharedPrefs
import feedback.ui.FeedbackDialogs
import java.util.Locale

class RatingDialog private constructor(private val activity: FragmentActivity) :
    Dialog(activity, R.style.IxtafenRateDialog) {

    interface OnRateListener {
        fun onRate(level: Int)
    }

    class Builder {

        /**
         * The default of 3 sends ratings 1 to 3 down the feedback path and 4 and above down the
         * review path.
         */
        private var threshold = 3f
        private var dismissOnRate = true

        fun setThreshold(value: Int) = apply {
            threshold = value.toFloat()
        }

        fun setDismissOnRate(value: Boolean) = apply {
            dismissOnRate = value
        }

        @JvmOverloads
        fun build(
            activity: FragmentActivity,
            appId: String,
            appSecret: String = "",
            useInAppReview: Boolean
        ): RatingDialog {
            // SharedPrefs is initialized here because handleRateClick reads and writes PREF_KEY
            // through it.
            SharedPrefs.init(activity)
            return RatingDialog(activity)
                .setThreshold(threshold)
                .setUseInAppReview(useInAppReview)
                .setAppId(appId)
                .setAppSecret(appSecret)
                .setDismissOnRate(dismissOnRate)
        }
    }

    companion object {
        private fun RatingDialog.handleRateClick(view: View) {
            if (isRapidClick())
                return
            // A rating at or below threshold (for example 3 with threshold 3) goes to feedback. An
            // empty appId or appSecret selects showFeedback instead of showFeedbackDialog.
            if (ratingBar.progress <= threshold) {
                listener?.onRate(ratingBar.progress)
                // When dismissOnRate is false, every branch only notifies the listener and the
                // dialog stays open.
                if (dismissOnRate) {
                    if (appId.isEmpty() || appSecret.isEmpty())
                        FeedbackDialogs.showFeedback(activity, versionName)
                    else
                        FeedbackDialogs.showFeedbackDialog(activity, versionName, appId, appSecret)
                    dismiss()
                }
                return
            }

            listener?.onRate(ratingBar.progress)
            if (!useInAppReview) {
                if (dismissOnRate) {
                    activity.fallbackToStore()
                    dismiss()
                }
                return
            }

            // If the review class can't be loaded, the flow behaves as if in-app review were off.
            if (!isClassPresent("com.google.android.play.core.review.ReviewManager")) {
                if (dismissOnRate) {
                    activity.fallbackToStore()
                    dismiss()
                }
                return
            }

            if (dismissOnRate) {
                // PREF_KEY defaults to true, so only the first qualifying click calls
                // requestReview. The key is then stored as false, and every later click uses
                // fallbackToStore. After requestReview, dismiss runs 2000 ms later on the
                // main-thread handler.
                if (SharedPrefs.getBoolean(PREF_KEY, true)) {
                    activity.requestReview()
                    SharedPrefs.putBoolean(PREF_KEY, false)
                    handler.postDelayed({
                        dismiss()
                    }, 2000)
                } else {
                    activity.fallbackToStore()
                    dismiss()
                }
            }

        }

        private fun onCloseClick(dialog: RatingDialog, view: View) {
            if (isRapidClick()) return
            // The hint is cancelled before dismissing so no further updates set the bar's
            // progress.
            dialog.hintAnimator.cancel()
            dialog.dismiss()
        }

        private fun onRatingTouch(dialog: RatingDialog, view: View, event: MotionEvent): Boolean {
            // Only the first touch changes the views. Returning false lets the RatingBar still
            // handle the event and change its rating.
            if (!dialog.touched) {
                dialog.touched = true
                dialog.tipView.visibility = View.INVISIBLE
                dialog.rateButton.visibility = View.VISIBLE
                dialog.handView.visibility = View.INVISIBLE
                dialog.hintAnimator.cancel()
            }
            return false
        }

        private fun onContainerClick(view: View) {
            // Intentionally empty: the content area only consumes the click
        }

        private val PREF_KEY = "com.ixtafen.dialog.rate.first"

        private fun updateAnimation(
            dialog: RatingDialog,
            reverse: Boolean,
            ani: ValueAnimator
        ) {
            val ratingBar = dialog.ratingBar
            // Progress is the animated value truncated, so 3.5 gives 3. The hand moves one fifth
            // of the bar width per unit. Left to right, 3.5 gives (3.5 - 1) / 5 = 0.5 of the
            // width. Right to left, 7 gives -(7 - 2) / 5 = -1 width.
            ratingBar.progress = (ani.animatedValue as Float).toInt()
            if (reverse) {
                dialog.handView.translationX = -(ani.animatedValue as Float - 2) / 5 * ratingBar.width
            } else {
                dialog.handView.translationX = (ani.animatedValue as Float - 1) / 5 * ratingBar.width
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * These lazy views resolve on first use, which happens in init after setContentView, so the
     * layout is already inflated when they are looked up.
     */
    private val rateButton by lazy {
        requireViewById<TextView>(R.id.btRate)
    }
    private val handView by lazy {
        requireViewById<ImageView>(R.id.ivHand)
    }
    private val tipView by lazy {
        requireViewById<TextView>(R.id.tvTip)
    }
    private val ratingBar by lazy {
        requireViewById<RatingBar>(R.id.ratingBar)
    }
    private var listener: OnRateListener? = null
    private var touched = false
    private var useInAppReview = false
    /**
     * This is queried from the package manager on every read. A null versionName becomes an empty
     * string.
     */
    private val versionName: String get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    private var threshold = 3f
    private var appId = ""
    private var appSecret = ""
    private var dismissOnRate = true

    fun setDismissOnRate(value: Boolean) = apply { dismissOnRate = value }

    init {
        // setContentView must run first because every requireViewById call below needs the
        // inflated layout.
        setContentView(R.layout.ixtafen_lib_rate_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requireViewById<View>(R.id.conLayout).setOnClickListener { onContainerClick(it) }
        requireViewById<View>(R.id.ivClose).setOnClickListener{ onCloseClick(this, it) }
        setCancelable(false)
        ratingBar.stepSize = 1f
        ratingBar.setIsIndicator(false)
        rateButton.visibility = View.INVISIBLE
        handView.visibility = View.INVISIBLE
        // The rate button is enabled only for a rating of at least one star.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            rateButton.isEnabled = rating >= 1f
        }
        ratingBar.setOnTouchListener { view, event -> onRatingTouch(this, view, event) }
        rateButton.setOnClickListener { view ->
            handleRateClick(view)
        }
    }

    /**
     * This is declared after init, so, like hintAnimator, it is initialized only once init has
     * finished. init must not use either of them.
     */
    private var pendingAnimation = true

    override fun dismiss() {
        super.dismiss()
        listener = null
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // pendingAnimation limits this block to the first focus gain. The direction is read from
        // the default locale at that moment.
        if (pendingAnimation && hasFocus) {
            pendingAnimation = false
            val isReverse = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
            handView.visibility = View.VISIBLE
            // Each pass from 1 to 7 takes 1200 ms, and the animation restarts until a touch or the
            // close button cancels it.
            hintAnimator.duration = 1200
            hintAnimator.repeatCount = ValueAnimator.INFINITE
            hintAnimator.repeatMode = ValueAnimator.RESTART
            hintAnimator.addUpdateListener { ani ->
                updateAnimation(this, isReverse, ani)
            }
            hintAnimator.start()
        }
    }

    private val hintAnimator = ValueAnimator.ofFloat(1f, 7f)

    fun setAppId(ixtafenAppId: String) = apply { appId = ixtafenAppId }
    fun setAppSecret(ixtafenAppSecret: String) = apply { appSecret = ixtafenAppSecret }
    fun setThreshold(value: Float) = apply { threshold = value }
    fun setListener(value: OnRateListener?) = apply { listener = value }
    fun setUseInAppReview(value: Boolean) = apply { useInAppReview = value }

    override fun onBackPressed() {
        // Back presses are ignored
    }

}
