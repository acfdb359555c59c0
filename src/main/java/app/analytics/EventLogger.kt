/*
 * Defers event logging onto an RxJava Scheduler.Worker. logEvent and logNamedEvent each wrap their
 * arguments in a task that the worker later runs as recordEvent or checkEventName.
 */
package app.analytics

import app.model.CacheEntryInfo
import io.reactivex.Scheduler

object EventLogger {

    private var worker: Scheduler.Worker? = null

    private fun checkEventName(keyName: String, eventInfo: String?, value: Int) {
    }

    private fun recordEvent(info: Map<*, *>?, value: Int, keyName: String) {
        CacheEntryInfo(keyName, System.currentTimeMillis(), 0, value)
    }


    public fun logEvent(event: String, info: Map<*, *>?, value: Int) {
        // Nothing is scheduled while worker is null, so the event is dropped.
        worker?.schedule({ recordEvent(keyName = event, info = info, value = value) })
    }

    public fun logNamedEvent(name: String, keyName: String?, value: Int) {
        worker?.schedule({ checkEventName(keyName = name, eventInfo = keyName, value = value) })
    }
}
