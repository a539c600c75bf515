/*
 * Adapts a plain callback: each invoke, repeated or not, calls handler with the cause.
 */
package app.coroutines

internal class DirectCancelHandler(@JvmField val handler: (Throwable) -> Unit) :
    AbstractThrowableHandler() {

    override fun invoke(cause: Throwable) {
        handleException(cause)
    }

    override fun handleException(throwable: Throwable) {
        handler(throwable)
    }
}
