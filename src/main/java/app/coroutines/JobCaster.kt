package app.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Yields null for a null element or for one that is not a Dispatcher.
 */
internal val JobCaster: (CoroutineContext.Element?) -> Dispatcher? = { it as? Dispatcher }
