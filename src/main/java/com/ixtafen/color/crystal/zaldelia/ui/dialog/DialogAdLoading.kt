/*
 * A modal dialog that fades and scales in, counts down from mDuration to zero in a text view, then
 * shows a loading view, notifies the listener and closes itself after another mDuration seconds.
 * Calls run in order: show, the enter animation end, the countdown, onComplete, and then
 * delayClose. mCanClose blocks the back key and content taps until the countdown ends. Every
 * subscription goes into mDisposable, which dismiss disposes only after the exit animation.
 */
package com.ixtafen.color.crystal.zaldelia.ui.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.color.crystal.zaldelia.R
import com.ixtafen.color.crystal.zaldelia.imp.ObserverImp
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 开启一个loading窗，点击关闭
 */
class DialogAdLoading(context: Context, private val mListener: OnDialogAdLoadingState) :
    BaseDialog(context, R.layout.dialog_ad_loading) {

    companion object {

        fun open(context: Context, listener: OnDialogAdLoadingState) {
            DialogAdLoading(context, listener).show()
        }

    }

    /**
     * Stays false until the countdown completes; the back key and content taps both check it.
     */
    private var mCanClose = false
    /**
     * Seconds, used both as the countdown start and as the delay before the automatic close.
     */
    private val mDuration = 3L
    private val mDisposable = ArrayList<Disposable>()

    private fun animationRunning(view: View): Boolean {
        // A finished animation stays attached to the view, so hasEnded is needed to tell a running
        // one apart.
        return view.animation != null && !view.animation.hasEnded()
    }

    /**
     * Calls the overridden dismiss, so the automatic close also plays the exit animation.
     */
    private fun delayClose() {
        mDisposable.add(
            Observable
                .timer(mDuration, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { dismiss() }
        )
    }

    override fun onInitListener() {
        super.onInitListener()
        // Returning true consumes the event, so back is swallowed before the countdown ends; other
        // keys always pass through.
        setOnKeyListener { _, keyCode, _ ->
            !mCanClose && keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    private fun startAnimation(isShow: Boolean, animationEnd: (() -> Unit)? = null) {
        if (isShow) {
            val rootView: View = findViewById(R.id.rl_root)
            // Kept invisible until the posted block runs, so the content does not show before the
            // enter animations begin.
            rootView.visibility = View.INVISIBLE
            rootView.post {
                rootView.visibility = View.VISIBLE
                val alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                alphaAnim.duration = 300
                findViewById<View>(R.id.bg_view).startAnimation(alphaAnim)
                val scaleAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
                scaleAnim.duration = 300
                scaleAnim.setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        animationEnd?.invoke()
                    }
                })
                val contentView: View = findViewById(R.id.rl_content)
                contentView.setOnClickListener {
                    if (mCanClose) {
                        dismiss()
                    }
                }
                contentView.startAnimation(scaleAnim)
            }
        } else {
            val bgView: View = findViewById(R.id.bg_view)
            // If the exit animation is still running, for example after a tap and the timer both
            // call dismiss, the second call returns without its callback, so super.dismiss runs
            // once.
            if (animationRunning(bgView)) {
                return
            }
            val alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            alphaAnim.duration = 300
            bgView.startAnimation(alphaAnim)
            val scaleAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_exit_anim)
            scaleAnim.duration = 300
            scaleAnim.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    animationEnd?.invoke()
                }
            })
            val contentView: View = findViewById(R.id.rl_content)
            contentView.startAnimation(scaleAnim)
        }
    }

    override fun dismiss() {
        // The real dismissal and the disposal wait for the end of the exit scale animation.
        startAnimation(false) {
            for (disposable in mDisposable) {
                if (!disposable.isDisposed) disposable.dispose()
            }
            super.dismiss()
        }
    }

    override fun show() {
        super.show()
        startAnimation(true) {
            val tvNumber: AppCompatTextView = findViewById(R.id.tv_number)
            // With mDuration 3, interval emits 0, 1, 2, 3, which map turns into 3, 2, 1, 0.
            // take(4) then completes right after 0 is shown, about three seconds in.
            Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .map { mDuration - it }
                .take(mDuration + 1)
                .subscribe(object : ObserverImp<Long>() {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Stored so that dismiss can stop the countdown if the dialog closes
                        // early.
                        mDisposable.add(d)
                    }

                    override fun onNext(t: Long) {
                        super.onNext(t)
                        tvNumber.text = t.toString()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        tvNumber.visibility = View.GONE
                        findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
                        mListener.onCountDownComplete()
                        // mCanClose is set after the listener runs and the close timer is
                        // scheduled.
                        delayClose()
                        mCanClose = true
                    }

                })
        }
    }

    interface OnDialogAdLoadingState {

        fun onCountDownComplete()

    }

}
