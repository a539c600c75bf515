package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * A coroutine that resumes [uCont] in place, without a dispatch. [savedContext] and [savedValue]
 * are what [SchedulerConfig.findUndispatchedCoroutine] stored on it.
 */
internal class UndispatchedCoroutine<in T>(
    @JvmField val uCont: Continuation<T>
) : Continuation<T>, CoroutineStackFrame {

    @JvmField
    var savedContext: CoroutineContext? = null

    @JvmField
    var savedValue: Any? = null

    override val context: CoroutineContext
        get() = uCont.context

    override fun resumeWith(result: Result<T>) {
        uCont.resumeWith(result)
    }

    override val callerFrame: CoroutineStackFrame?
        get() = uCont as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = null
}
