// 依赖 kotlin / kotlinx.coroutines 的内部 API
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_PARAMETER_TYPE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object CoroutineUtils {

    /**
     * Runs start on the current thread with scope as its completion. It returns either the final
     * value or COROUTINE_SUSPENDED; in the second case the caller suspends and scope delivers the
     * outcome later.
     */
    fun <T> undispatchedResult(
        scope: ScopeCoroutine<T>,
        receiver: Any?,
        start: suspend Any?.() -> T
    ):Any? {
        val result = try {
            // A compiled suspend lambda is called directly as a two-argument function with the
            // continuation last; other suspend functions go through
            // startCoroutineUninterceptedOrReturn.
            if (start is BaseContinuationImpl) {
                (start as Function2<Any?, Continuation<T>, Any?>).invoke(receiver, scope)
            } else {
                start.startCoroutineUninterceptedOrReturn(receiver, scope)
            }
        } catch (e: Throwable) {
            // A thrown error becomes a failed state, so it completes the scope like any other
            // result instead of escaping here.
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = scope.makeCompletingOnce(result)
        // COMPLETING_WAITING_CHILDREN means children of scope are still running, so the caller
        // must suspend until they finish.
        return if (state === COMPLETING_WAITING_CHILDREN) {
            COROUTINE_SUSPENDED
        } else {
            // A failed final state is rethrown; otherwise the stored value is unboxed and
            // returned.
            if (state is CompletedExceptionally) {
                throw state.cause
            } else {
                state.unboxState()
            }
        }
    }

    /**
     * Works like undispatchedResult, except that a failure caused by this scope's own timeout is
     * not rethrown.
     */
    fun <T> undispatchedWithTimeoutResult(
        scope: ScopeCoroutine<T>,
        receiver: Any?,
        start: suspend Any?.() -> T
    ):Any? {
        val result = try {
            if (start is BaseContinuationImpl) {
                (start as Function2<Any?, Continuation<T>, Any?>).invoke(receiver, scope)
            } else {
                start.startCoroutineUninterceptedOrReturn(receiver, scope)
            }
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = scope.makeCompletingOnce(result)
        return if (state === COMPLETING_WAITING_CHILDREN) {
            COROUTINE_SUSPENDED
        } else {
            if (state is CompletedExceptionally) {
                val causeException = state.cause
                // 由本协程自身超时引起的取消不向外抛出
                if (causeException is TimeoutCancellationException && causeException.coroutine === scope) {
                    // On the scope's own timeout, an exception that the block threw itself is
                    // still thrown; otherwise the block's raw return value is handed back in place
                    // of the timeout.
                    if (result is CompletedExceptionally) throw result.cause
                    result
                } else {
                    throw causeException
                }
            } else {
                state.unboxState()
            }
        }
    }

    /**
     * Starts fn on the caller's thread and reports its outcome to completion. This happens at
     * once, or, if fn suspends, completion is resumed later by the coroutine itself.
     */
    fun <T> startCoroutineCancellable(
        fn: suspend Any?.() -> T,
        receiver: Any?,
        completion: Continuation<T>
    ) {
        val actualCompletion = probeCoroutineCreated(completion)
        val value = try {
            val context = actualCompletion.context
            // The context's thread-local elements are installed for the synchronous part and
            // restored in finally, even if fn throws.
            val oldState = updateThreadContext(context, null)
            try {
                probeCoroutineResumed(actualCompletion)
                if (fn is BaseContinuationImpl) {
                    (fn as Function2<Any?, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
                } else {
                    fn.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
                }
            } finally {
                restoreThreadContext(context, oldState)
            }
        } catch (e: Throwable) {
            // A synchronous throw is delivered to the completion as a failure instead of reaching
            // the caller.
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        if (value !== COROUTINE_SUSPENDED) {
            actualCompletion.resumeWith(Result.success(value as T))
        }
    }
}
