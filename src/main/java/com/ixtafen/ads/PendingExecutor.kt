/*
 * Runs a command at once while the shared network flag is set and queues it otherwise; the
 * listener registered at construction runs and removes queued commands when a connected signal
 * arrives.
 */
package com.ixtafen.ads

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class PendingExecutor : Executor {

    private class ReadyCallback(private val owner: PendingExecutor) : (Boolean) -> Unit {
        override fun invoke(connected: Boolean) {
            if (connected && owner.pendingTasks.isNotEmpty()) {
                // CopyOnWriteArrayList iterates over a snapshot, so removing entries inside this
                // loop is allowed.
                owner.pendingTasks.forEach {
                    it.run()
                    owner.pendingTasks.remove(it)
                }
            }
        }
    }

    private val pendingTasks = CopyOnWriteArrayList<Runnable>()

    init {
        addNetworkListener(ReadyCallback(this))
    }

    override fun execute(command: Runnable) {
        if (isNetworkConnected()) {
            command.run()
        } else {
            pendingTasks.add(command)
        }
    }

}
