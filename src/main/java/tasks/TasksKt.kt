/*
 * Suspends a coroutine until a Play services Task completes, then returns its result, rethrows its
 * exception or cancels. A task that has already completed is answered at once without suspending.
 * Otherwise a completion listener resumes the continuation, and an optional token source is
 * cancelled if the coroutine is cancelled.
 */
package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun <T> Task<T>.await(): T = awaitImpl(null)

/**
 * Implementation of [await] which may or may not have a [CancellationTokenSource] which should be cancelled on cancellation.
 */
private suspend fun <T> Task<T>.awaitImpl(cancellationTokenSource: CancellationTokenSource?): T {
    // Fast path
    if (isComplete) {
        // The exception is checked before the cancelled flag, so a failed task throws its own
        // error.
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(
            Runnable::run, {
                val e = it.exception
                if (e == null) {
                    @Suppress("UNCHECKED_CAST")
                    if (it.isCanceled) cont.cancel()
                    else cont.resume(it.result as T)
                } else {
                    cont.resumeWithException(e)
                }
            }
        )

        if (cancellationTokenSource != null) {
            cont.invokeOnCancellation { cancellationTokenSource.cancel() }
        }
    }
}
