/*
 * Adapts a continuation to a dispatcher. Each resume asks isDispatchNeeded with the wrapped
 * continuation's context, then either posts the resume to the dispatcher or runs it on the calling
 * thread.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Resumes [continuation] through [dispatcher], so the resumed code runs where the dispatcher puts it.
 */
internal class DispatchedContinuation<in T>(
    @JvmField val dispatcher: CoroutineDispatcher,
    @JvmField val continuation: Continuation<T>
) : Continuation<T>, CoroutineStackFrame {

    override val context: CoroutineContext
        get() = continuation.context

    override fun resumeWith(result: Result<T>) {
        if (dispatcher.isDispatchNeeded(context)) {
            // The Runnable captures result, so the wrapped continuation receives the same success
            // or failure later, wherever the dispatcher runs it.
            dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
        } else {
            continuation.resumeWith(result)
        }
    }

    override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = null
}
