/*
 * Cancellation exception tied to a job, compared by message, job and cause.
 */
package app.coroutines

import java.util.concurrent.CancellationException

/**
 * A [CancellationException] that carries the [Job] it belongs to.
 *
 * @property job the job this exception belongs to.
 */
internal class JobCancellationException(
    message: String?,
    cause: Throwable?,
    @JvmField val job: Job
) : CancellationException(message) {

    /**
     * The superclass constructor takes only a message, so a non-null cause is attached here.
     */
    init {
        cause?.let { initCause(it) }
    }

    override fun equals(other: Any?): Boolean {
        return other === this ||
                other is JobCancellationException
                && other.message == message
                && other.job == job
                && other.cause == cause
    }

    /**
     * Records no frames: the stack trace is set to an empty array.
     */
    override fun fillInStackTrace(): Throwable? {
        stackTrace = emptyArray()
        return this
    }

    /**
     * Mixes the same three fields that equals compares, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = message!!.hashCode()
        result = 31 * result + job.hashCode()
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = super.toString() + "; job=" + job
}
