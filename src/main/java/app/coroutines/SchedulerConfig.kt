package app.coroutines

import app.props.systemProp

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Reads the `kotlinx.coroutines.scheduler` system property and finds the undispatched
 * coroutine among the caller frames of a continuation.
 *
 * The property accepts `on`, `off` or an empty value; when it is not set, `on` is assumed.
 */
internal object SchedulerConfig {

    @JvmField
    val useScheduler = when (val value = systemProp("kotlinx.coroutines.scheduler")) {
        // An unset or empty property counts as on. Any value other than on or off throws when this
        // object is first used.
        null, "", "on" -> true
        "off" -> false
        else -> error("System property 'kotlinx.coroutines.scheduler' has unrecognized value '$value'")
    }

    /**
     * Returns the nearest [UndispatchedCoroutine] among the caller frames of [cont], stopping at a
     * [DispatchedContinuation], and stores [context] and [value] in it.
     * Returns null when [cont] is not a stack frame or [context] has no [UndispatchedMarker].
     */
    @JvmStatic
    fun findUndispatchedCoroutine(
        cont: Continuation<*>,
        context: CoroutineContext,
        value: Any?
    ): UndispatchedCoroutine<*>? {
        if (cont !is CoroutineStackFrame) return null
        // Without the marker in context, the caller chain is never walked.
        if (context[UndispatchedMarker] == null) return null
        // find nearest undispatched coroutine in the stack, if any
        var frame: CoroutineStackFrame = cont
        var result: UndispatchedCoroutine<*>? = null
        // The walk ends at a DispatchedContinuation or at the end of the chain. Only callers are
        // tested, never cont itself, so a cont that is already a DispatchedContinuation yields
        // null.
        while (frame !is DispatchedContinuation<*>) {
            frame = frame.callerFrame ?: break // reached the end
            if (frame is UndispatchedCoroutine<*>) {
                result = frame
                break
            }
        }
        // Remember the context and value on the found coroutine
        result?.savedContext = context
        result?.savedValue = value
        return result
    }
}
