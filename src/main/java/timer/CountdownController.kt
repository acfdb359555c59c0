/*
 * Wraps an Android CountDownTimer so callers can restart or stop a countdown and read whether one
 * is running. Ticks and the finish are passed to a TickListener.
 */
package timer

import android.os.CountDownTimer

class CountdownController(private val listener: TickListener) {
    var isRunning = false
        private set
    private var timer: CountDownTimer? = null

    fun start(durationMs: Long, intervalMs: Long) {
        // The old timer is cancelled first so that a restart doesn't leave two timers calling the
        // listener.
        timer?.cancel()
        timer = CountdownTick(durationMs, intervalMs)
        timer?.start()
        isRunning = true
    }
    fun stop() {
        isRunning = false
        timer?.cancel()
    }

    inner class CountdownTick(private val millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * The identity check stops a replaced timer's finish from clearing the flag for its
         * successor.
         */
        override fun onFinish() {
            listener.onFinish()
            // isRunning is cleared only after the listener returns, so the listener still sees true.
            if (timer === this) isRunning = false
        }

        override fun onTick(millisUntilFinished: Long) {
            listener.onTick(millisInFuture, millisUntilFinished)
        }

    }
}
