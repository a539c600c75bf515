package app.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Marks a context in which an undispatched coroutine was started; it is its own key.
 */
internal object UndispatchedMarker : CoroutineContext.Element, CoroutineContext.Key<UndispatchedMarker> {
    override val key: CoroutineContext.Key<*>
        get() = this
}
