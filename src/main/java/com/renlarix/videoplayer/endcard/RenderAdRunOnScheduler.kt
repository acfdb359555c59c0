/*
 * Wraps a string flow as a function that takes a collector: calling it collects the source and
 * passes each Either value, success or failure, unchanged to that collector through
 * runOnScheduler.
 */
package com.renlarix.videoplayer.endcard

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

// Re-emits every value of the source flow on the given scheduler.
class RenderAdRunOnScheduler(private val flow: Flow<String>, private val scheduler: Schedulers) : ((FlowCollector<String>) -> Unit) {
    override fun invoke(flowCollector: FlowCollector<String>) {
        flow.collect(object : FlowCollector<String> {
            override fun emit(value: Either<Throwable, String>) {
                // Each value is scheduled separately, so delivery timing depends on how
                // runOnScheduler dispatches.
                runOnScheduler(scheduler) { flowCollector.emit(value) }
            }
        })
    }
}
