/*
 * Runs the wrapped callback at most once, however many times or from however many threads it is
 * invoked.
 */
package app.coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class OnceCancelHandler(@JvmField val handler: (Throwable) -> Unit) : AbstractThrowableHandler() {
    companion object {
        @JvmField
        val invokedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(OnceCancelHandler::class.java, "_invoked")
    }

    /**
     * The updater finds this field by the name "_invoked" and requires it to be a volatile Int.
     */
    @Volatile
    private var _invoked = 0 // 原子标志，控制只调用一次

    override fun invoke(cause: Throwable) {
        handleException(cause)
    }

    override fun handleException(throwable: Throwable) {
        if (invokedUpdater.compareAndSet(this, 0, 1)) handler(throwable)
    }

}
