package app.coroutines

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * As a CoroutineContext.Element, a Job lives inside a context and is looked up under Key, as in
 * context[Job].
 */
interface Job : CoroutineContext.Element {

    public companion object Key : CoroutineContext.Key<Job>

    // The parent-child communication method
    fun attachChild(child: ChildJob): ChildHandle

    fun getCancellationException(): CancellationException

    val isActive: Boolean

    /**
     * Registers [handler] for this job and returns a handle for the registration.
     * [onCancelling] defaults to `false` and [invokeImmediately] to `true`.
     */
    public fun invokeOnCompletion(
        onCancelling: Boolean = false,
        invokeImmediately: Boolean = true,
        handler: (Throwable?) -> Unit
    ): DisposableHandle

    /**
     * Cancels this job with an optional cancellation [cause].
     */
    fun cancel(cause: CancellationException? = null)

    /**
     * Starts this job; the result tells whether this call started it.
     */
    fun start(): Boolean
}
