/*
 * Runs submitted work on a thread pool that is created lazily and shut down after a quiet period.
 * execute creates the pool if it is missing or shut down, cancels any pending idle countdown and
 * submits the task. After each task returns, runAndNotify posts a message to this object's
 * handler. The handler restarts a 90-second Timer task, which shuts the pool down when it fires.
 * The next execute then builds a new pool.
 */
package com.zaldelia.lib.ui.view.surface

class DelayedExecutor() {
    private var executor: java.util.concurrent.ThreadPoolExecutor? = null
    private var timer: java.util.Timer? = null
    private var idleTask: java.util.TimerTask? = null
    /**
     * Handler(Callback) binds to the looper of the thread that constructs this object, so idle
     * countdowns are restarted on that thread.
     */
    private val handler = android.os.Handler(android.os.Handler.Callback { msg ->
        if (msg.what == MSG_EXECUTED_NOTIFY) {
            scheduleIdleTask()
        }
        false
    })
    private fun createExecutor() {
        executor = java.util.concurrent.ThreadPoolExecutor(CORE_POOL_SIZE, maxPoolSize,
            KEEP_ALIVE, java.util.concurrent.TimeUnit.SECONDS,
            java.util.concurrent.LinkedBlockingDeque<Runnable>(),
            java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy())
    }
    private fun shutdownExecutor() {
        executor?.apply {
            // shutdownNow interrupts running tasks and discards queued ones.
            if (isShutdown.not()) shutdownNow()
        }
    }
    private fun scheduleIdleTask() {
        // The previous countdown is cancelled, so only the most recent completion's countdown can
        // shut the pool down.
        idleTask?.apply {
            cancel()
            idleTask = null
        }
        idleTask = object : java.util.TimerTask() {
            override fun run() {
                shutdownExecutor()
                cancel()
            }
        }
        // A daemon Timer, created once and reused by every later countdown.
        if (timer == null) timer = java.util.Timer(true)
        timer?.schedule(idleTask, IDLE_TIMEOUT)
    }
    private fun cancelIdleTask() {
        idleTask?.apply {
            cancel()
            idleTask = null
        }
    }
    fun execute(runnable: Runnable) {
        if (executor == null) {
            createExecutor()
        } else if (executor?.isShutdown == true) {
            createExecutor()
        }
        // Cancelling before submitting stops a pending countdown from shutting the pool down while
        // this task waits. The countdown restarts when the task finishes.
        cancelIdleTask()
        executor!!.submit(Runnable {
            runAndNotify(runnable, this@DelayedExecutor)
        })
    }

    companion object {
        private const val CORE_POOL_SIZE = 1
        private const val KEEP_ALIVE = 300L
        private const val IDLE_TIMEOUT = 90 * 1000L
        private const val MSG_EXECUTED_NOTIFY = 10000
        /**
         * Read only in createExecutor, so setMaxPoolSize affects only pools created afterwards.
         */
        private var maxPoolSize = 2
        fun setMaxPoolSize(size: Int) {
            maxPoolSize = size
        }
        private fun runAndNotify(runnable: Runnable, executor: DelayedExecutor) {
            runnable.run()
            // The notification is sent only if the runnable returns normally.
            executor.handler.sendEmptyMessage(MSG_EXECUTED_NOTIFY)
        }
    }
}
