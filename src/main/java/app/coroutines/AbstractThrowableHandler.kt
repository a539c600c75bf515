/*
 * Base for handler nodes that are also invocable (Throwable) -> Unit callbacks.
 */
package app.coroutines

import app.nodes.HandlerNode

internal abstract class AbstractThrowableHandler : HandlerNode(), (Throwable) -> Unit {
    abstract fun handleException(throwable: Throwable)
}
