package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The context element that decides the thread a coroutine runs on.
 */
typealias Dispatcher = CoroutineDispatcher
