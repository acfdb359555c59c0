/*
 * Runs one Android countdown at a time and reports its ticks and end to a TimeListener. start
 * cancels any earlier timer before it starts a new one, and isStart follows the current timer.
 */
package com.ixtafen.color.crystal.zaldelia.utils.time

import android.os.CountDownTimer

class TimeDowner(private val mListener: TimeListener) {

    private var mTimer: CountDownTimer? = null

    var isStart = false
        private set

    fun start(time: Long, interval: Long) {
        mTimer?.cancel()
        mTimer = CountTimer(time, interval)
        mTimer!!.start()
        isStart = true
    }

    fun stop() {
        isStart = false
        if (mTimer != null) {
            mTimer!!.cancel()
        }
    }

    inner class CountTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(
            millisInFuture,
            countDownInterval
        ) {

        private val countTime: Long = millisInFuture

        override fun onFinish() {
            mListener.onTimeFinish()
            // Only the current timer clears isStart, not one that start has already replaced.
            if (mTimer === this) {
                isStart = false
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            mListener.onTimeChange(countTime, millisUntilFinished)
        }

    }
}
