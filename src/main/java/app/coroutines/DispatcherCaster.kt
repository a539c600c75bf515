package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Yields null for a null element or for one that is not a CoroutineDispatcher.
 */
internal val DispatcherCaster: (CoroutineContext.Element?) -> CoroutineDispatcher? = { it as? CoroutineDispatcher }
