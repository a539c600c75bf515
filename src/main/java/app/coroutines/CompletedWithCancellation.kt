/*
 * Data pair of a result value and its cancellation callback.
 */
package app.coroutines

internal data class CompletedWithCancellation(
    @JvmField val result: Any?,
    @JvmField val onCancellation: (cause: Throwable) -> Unit
)
