package app.coroutines

/**
 * A handler called with the cause when a job completes (null on normal completion); the same
 * function type [Job.invokeOnCompletion] takes.
 */
typealias CompletionHandle = (cause: Throwable?) -> Unit
