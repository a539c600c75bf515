package app.coroutines

/**
 * Wraps one CompletionHandle in a field and adds no behaviour of its own.
 */
internal class CompletionHolder(@JvmField val handle: CompletionHandle) {

}
