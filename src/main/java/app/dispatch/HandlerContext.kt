/*
 * Turns an Android Handler into a coroutine dispatcher that also implements Delay, so both resumed
 * coroutines and delay timers are posted to the handler's looper. Each instance is paired with an
 * immediate twin on the same handler: the plain one always posts, while the immediate one runs
 * code in place when already on that looper. Work the handler refuses is routed through
 * cancelOnRejection.
 */
@file:OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)

package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.cancel

/**
 * Runs coroutines by posting them to [handler]. The [immediate] variant runs them at once when
 * it is already on the handler's looper.
 */
internal class HandlerContext private constructor(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : HandlerDispatcher(), Delay {

    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    /**
     * The immediate twin of an immediate context is the context itself, so asking for immediate
     * again creates no further object.
     */
    override val immediate: HandlerContext =
        if (invokeImmediately) this else HandlerContext(handler, name, true)

    /**
     * Plain contexts always dispatch. Immediate ones dispatch only when the current thread's
     * looper differs from the handler's. For example, on the main thread with a main-looper
     * handler, the code runs in place.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (!handler.post(block)) cancelOnRejection(context, block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        // resumeUndispatched resumes the coroutine directly on the handler thread instead of
        // posting it a second time through dispatch.
        val block = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        // Delays above MAX_DELAY are clamped to it. Cancelling the continuation removes the
        // pending runnable, so a cancelled delay never fires.
        if (handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))) {
            continuation.invokeOnCancellation { handler.removeCallbacks(block) }
        } else {
            cancelOnRejection(continuation.context, block)
        }
    }

    /**
     * A handler whose looper has quit takes no more work: the coroutine is cancelled and the
     * block runs on the IO dispatcher so it can finish.
     */
    private fun cancelOnRejection(context: CoroutineContext, block: Runnable) {
        context.cancel(CancellationException("The handler of dispatcher '$this' was closed"))
        Dispatchers.IO.dispatch(context, block)
    }

    override fun toString(): String {
        // With the name "x", the plain context prints as "x" and its immediate twin as
        // "x.immediate". Without a name, the handler's own text is used.
        val str = name ?: handler.toString()
        return if (invokeImmediately) "$str.immediate" else str
    }

    private companion object {
        /** Handler.postDelayed adds the delay to the uptime, so longer delays would overflow. */
        const val MAX_DELAY = Long.MAX_VALUE / 2
    }
}
