/*
 * Shows a loading dialog that animates in, counts down from three, then shows a loading view and
 * closes itself after a further delay. The end of the enter animation starts the countdown, whose
 * completion sets ready and schedules auto-dismiss. dismiss() plays an exit animation and only
 * then disposes every tracked subscription and closes.
 */
package loading

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import com.ixtafen.color.crystal.zaldelia.R
import com.zaldelia.lib.ui.dialog.BaseDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoadingDialog(context: Context, internal val listener: DismissCallback) : BaseDialog(context, R.layout.dialog_ad_loading) {
    /**
     * Becomes true only when the countdown completes; it gates back-key and tap dismissal.
     */
    internal var ready = false
    /**
     * Holds the countdown and auto-dismiss subscriptions so both are disposed when the dialog
     * closes.
     */
    internal val disposables = ArrayList<Disposable>()

    companion object Factory {
        fun show(context: Context, listener: DismissCallback) {
            LoadingDialog(context, listener).show()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // The back key is swallowed until the countdown has finished.
        setOnKeyListener { dialogInt, keyCode, event ->
            if (ready) return@setOnKeyListener false
            // Consumes only the back key while not ready; other keys fall through.
            keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun show() {
        super.show()
        animateVisibility(true) { startCountdown() }
    }

    override fun dismiss() {
        animateVisibility(false) { dismissAndCancel() }
    }

    private fun animateVisibility(visible: Boolean, callback: (() -> Unit)?) {
        if (visible) {
            val rlRoot: View = findViewById(R.id.rl_root)
            rlRoot.visibility = View.INVISIBLE
            // Hidden, then deferred with post so the enter animation starts on a later main-thread
            // pass instead of during show().
            rlRoot.post { animateEnter(rlRoot, callback) }
        } else {
            val background: View = findViewById(R.id.bg_view)
            // A dismiss arriving while the background fade is still running returns early, so
            // repeated calls do not restart the exit.
            if (isAnimating(background)) return
            background.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim).apply {
                duration = 300L
            })
            findViewById<View>(R.id.rl_content).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_exit_anim).apply {
                duration = 300L
                setAnimationListener(ExitAnimationListener(callback))
            })
        }
    }

    private fun animateEnter(rlRoot: View, callback: (() -> Unit)?) {
        rlRoot.visibility = View.VISIBLE
        findViewById<View>(R.id.bg_view).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim).apply {
            duration = 300L
        })
        findViewById<View>(R.id.rl_content).apply {
            setOnClickListener { dismissOnClick(this@LoadingDialog) }
            startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim).apply {
                duration = 300L
                setAnimationListener(EnterAnimationListener(callback))
            })
        }
    }

    private fun isAnimating(background: View): Boolean {
        background.animation ?: return false
        return !background.animation.hasEnded()
    }
    
    private fun dismissOnClick(loadingDialog: LoadingDialog) {
        if (ready) loadingDialog.dismiss()
    }

    // Ticks once per second, counting down from countdownSeconds to 0.
    private fun startCountdown() {
        // With countdownSeconds 3, ticks 0..3 map to 3, 2, 1, 0 at 0, 1, 2 and 3 seconds; take(4)
        // then completes the stream.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .map { countdownSeconds - it }
            .take(countdownSeconds + 1)
            .subscribe(CountdownSubscriber(findViewById(R.id.tv_number), this))
    }

    internal fun startAutoDismiss() {
        // Fires once, countdownSeconds after the countdown ends, so with 3 the dialog starts
        // closing about six seconds after the enter animation.
        Observable.timer(countdownSeconds, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { dismiss() }
            .also { disposables.add(it) }
    }
    
    private fun dismissAndCancel() {
        // Disposing first stops pending ticks or the timer from calling dismiss() on a closed
        // dialog.
        disposables.forEach { if (!it.isDisposed) it.dispose() }
        super.dismiss()
    }

    interface DismissCallback {
        fun onFinished()
    }

    private val countdownSeconds = 3L
}
