package app.nodes

/**
 * Base of the handlers a job keeps and calls when it is cancelled or completes.
 */
abstract class HandlerNode
