/*
 * Bridges a GMS Task into a suspending call. A task that is already complete is unwrapped right
 * away. Otherwise the coroutine suspends until a completion listener resumes it with the result or
 * the task's exception, or cancels it. Cancelling the awaiting coroutine can also cancel an
 * optional token source.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until a GMS [Task] completes and returns its result.
 */
object TaskAwaiter {

    /**
     * Passing null means cancelling the caller never cancels a token source.
     */
    @JvmStatic
    suspend fun <T> await(task: Task<T>): T = awaitWithCancellation(task, null)

    /**
     * Awaits [task]; when the awaiting coroutine is cancelled, the given
     * [cancellationTokenSource] is cancelled as well.
     */
    @JvmStatic
    suspend fun <T> awaitWithCancellation(
        task: Task<T>,
        cancellationTokenSource: CancellationTokenSource?,
    ): T {
        // Fast path without suspending; the exception is checked before isCanceled, so a failure
        // takes precedence.
        if (task.isComplete) {
            val ex = task.exception
            if (ex != null) {
                throw ex
            }
            if (task.isCanceled) {
                throw CancellationException("Task $task was cancelled normally.")
            }
            return task.result
        }
        return suspendCancellableCoroutine { cont ->
            task.addOnCompleteListener(DirectExecutor) { completed ->
                val ex = completed.exception
                if (ex == null) {
                    if (completed.isCanceled) {
                        // Cancelling the continuation makes the awaiting caller receive a
                        // CancellationException instead of a result.
                        cont.cancel()
                    } else {
                        cont.resume(completed.result)
                    }
                } else {
                    cont.resumeWithException(ex)
                }
            }
            if (cancellationTokenSource != null) {
                // This only cancels the token source; the completion listener added above stays
                // registered on the task.
                cont.invokeOnCancellation { cancellationTokenSource.cancel() }
            }
        }
    }
}
