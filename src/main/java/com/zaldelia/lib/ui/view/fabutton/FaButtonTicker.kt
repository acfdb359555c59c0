/*
 * Drives a periodic progress pulse shared by all FabProgressListener instances. The companion owns
 * one ticker instance and the listener list. Adding the first listener starts a background Timer,
 * and each of its ticks posts a message to a main-thread Handler. That Handler runs a short
 * ValueAnimator and forwards each frame's 0..1 value to every listener. Removing the last listener
 * cancels and clears the timer, so a later addition starts a new one.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.animation.LinearInterpolator
import java.util.Timer
import java.util.TimerTask

class FaButtonTicker {
    private var timer: Timer? = null

    private val handler: TickHandler = TickHandler()

    /**
     * Bound to the main looper so the Timer thread's tick is handed over and the ValueAnimator is
     * created and run on the UI thread.
     */
    private inner class TickHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_WHAT_START_ANIM) {
                startAnimation()
            }
        }
    }

    private fun startAnimation() {
        // Each tick runs a fresh linear 0 to 1 animation lasting sAnimDuration, 800 ms by default.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = sAnimDuration
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { valueAnimator ->
            val progress = valueAnimator.animatedValue as Float
            notifyListeners(progress)
        }
        animator.start()
    }

    private fun startTimer() {
        // The null check makes repeated starts no-ops, so one Timer runs at a time; the first tick
        // comes sTickPeriod ms (8000 by default) after start, then one per period.
        if (timer == null) {
            timer = Timer("fabutton")
            timer!!.schedule(
                object : TimerTask() {
                    override fun run() {
                        handler.sendEmptyMessage(MSG_WHAT_START_ANIM)
                    }
                },
                sTickPeriod,
                sTickPeriod
            )
        }
    }

    private fun notifyListeners(progress: Float) {
        // Reads the shared companion list, so every registered listener hears the single
        // instance's animation.
        for (listener in sListeners) {
            listener.onProgress(progress)
        }
    }

    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    companion object Registry {
        private const val MSG_WHAT_START_ANIM = 1001
        private val sInstance: FaButtonTicker = FaButtonTicker()
        val sListeners: MutableList<FabProgressListener> = ArrayList()
        private var sTickPeriod: Long = 8000
        private var sAnimDuration: Long = 800

        fun addListener(listener: FabProgressListener) {
            // Adding a listener that is already present neither adds it again nor touches the
            // timer.
            if (!sListeners.contains(listener)) {
                sListeners.add(listener)
                sInstance.startTimer()
            }
        }

        fun removeListener(listener: FabProgressListener) {
            if (sListeners.contains(listener)) {
                sListeners.remove(listener)
                // The timer is cancelled only when the last listener leaves; removing an unknown
                // listener does nothing.
                if (sListeners.isEmpty()) {
                    sInstance.stopTimer()
                }
            }
        }
    }
}
