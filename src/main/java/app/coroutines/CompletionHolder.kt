package app.coroutines

import kotlinx.coroutines.CompletionHandler

/**
 * Wraps one CompletionHandler in a field and adds no behaviour of its own.
 */
internal class CompletionHolder(@JvmField val handle: CompletionHandler) {

}
