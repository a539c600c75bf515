package app.coroutines

/**
 * A registration that can be undone.
 */
fun interface DisposableHandle {
    fun dispose()
}
