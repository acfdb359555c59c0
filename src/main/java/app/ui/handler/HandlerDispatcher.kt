/*
 * Runs coroutines on the thread of an Android Handler. dispatch posts each block to the handler.
 * If the handler refuses a post, the coroutine's context is cancelled and the block goes to
 * Dispatchers.IO instead. The immediate variant skips dispatching when the caller already runs on
 * the handler's looper. Delays and timeouts use postDelayed with a capped delay, and cancelling or
 * disposing them removes the posted runnable.
 */
@file:OptIn(InternalCoroutinesApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.handler

import android.os.Handler
import android.os.Looper

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonDisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.cancel

import ranges.coerceAtMost

class HandlerDispatcher private constructor(
    private val handler: Handler,
    private val name: String?,
    private val isImmediate: Boolean
) : DispatcherBase(), Delay {
    /**
     * An immediate dispatcher is its own immediate. A normal one builds, at construction, a single
     * immediate twin with the same handler and name, whose own immediate is itself, so the
     * recursion stops.
     */
    override val immediate: HandlerDispatcher = if (isImmediate) {
        this
    } else {
        HandlerDispatcher(handler, name, true)
    }

    /**
     * The public constructor always builds the non-immediate variant.
     */
    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    // The handler refused the block: cancel the context and run the block elsewhere.
    private fun rejectDispatch(context: CoroutineContext, block: Runnable) =
        context.cancel(CancellationException("The task was rejected, the handler underlying the dispatcher '$this' was closed")).also {
            Dispatchers.IO.dispatch(context, block)
        }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (!handler.post(block)) {
            rejectDispatch(context, block)
        }
    }

    /**
     * Equality uses handler identity and the immediate flag and ignores the name. hashCode uses
     * the same two parts, with 1231 and 1237 for true and false, so it matches equals.
     */
    override fun equals(other: Any?): Boolean =
        other is HandlerDispatcher && other.handler === handler && other.isImmediate == isImmediate

    override fun hashCode(): Int =
        System.identityHashCode(handler) xor if (isImmediate) 1231 else 1237

    /**
     * The non-immediate variant always dispatches; the immediate one dispatches only from a thread
     * whose looper differs from the handler's.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = !isImmediate || Looper.myLooper() != handler.looper

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable {
            with(continuation) {
                // Resumes the continuation directly on the handler thread, without a second
                // dispatch.
                resumeUndispatched(Unit)
            }
        }
        // The delay is capped at a fixed maximum before posting. Only a successful post registers
        // removal on cancellation.
        if (handler.postDelayed(block, timeMillis.coerceAtMost(4611686018427387903L))) {
            continuation.invokeOnCancellation { handler.removeCallbacks(block) }
        } else {
            rejectDispatch(continuation.context, block)
        }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        if (handler.postDelayed(block, timeMillis.coerceAtMost(4611686018427387903L))) {
            return DisposableHandle { handler.removeCallbacks(block) }
        } else {
            rejectDispatch(context, block)
        }

        // After a rejection the block has already been handed to another dispatcher, so there is
        // nothing left to remove.
        return NonDisposableHandle
    }

    // Falls back to the name or the handler, with an ".immediate" suffix for the immediate variant.
    override fun toString(): String = toStringInternalImpl()
        ?: (name ?: handler.toString()).let { if (isImmediate) "$it.immediate" else it }

}
