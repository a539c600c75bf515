/*
 * Fans an uncaught coroutine exception out to every CoroutineExceptionHandler found through
 * ServiceLoader, then to the current thread's uncaught-exception handler.
 */
package app.coroutines

import java.util.ServiceLoader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal object CoroutineExceptionHandlers {
    /**
     * Loaded once, when the object is first used, with the handler interface's own class loader;
     * an empty list means only the final thread-handler call happens.
     */
    @JvmField
    val handlers: List<CoroutineExceptionHandler> =
        ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader)
            .iterator().asSequence().toList()
    /**
     * 处理协程未捕获异常
     * @param context 协程上下文
     * @param exception 协程中未被捕获的异常
     */
    @JvmStatic
    fun handleUncaughtException(context: CoroutineContext, exception: Throwable) {
        // 遍历所有注册的CoroutineExceptionHandler并依次处理未捕获异常
        for (handler in handlers) {
            // A throwing handler doesn't stop the loop: with two handlers where the first throws
            // its own error, the thread handler gets the wrapped error, the second handler still
            // runs, then the thread handler gets the original exception.
            try {
                // 通知处理器处理异常，若处理器内部抛出异常则交给线程的未捕获异常处理器后继续下一个
                handler.handleException(context, exception)
            } catch (t: Throwable) {
                // 获取当前线程及其未捕获异常处理器
                val currentThread = Thread.currentThread()
                val uncaughtExceptionHandler = currentThread.uncaughtExceptionHandler
                // 若处理器本身抛出的异常和当前处理的异常相同，则直接使用当前异常，否则包装成RuntimeException后交给它
                uncaughtExceptionHandler.uncaughtException(
                    currentThread,
                    if (exception === t) exception else RuntimeException("Exception while trying to handle coroutine exception", t).apply {
                        addSuppressed(exception)
                    }
                )
            }
        }
        // 最后总是把异常交给当前线程的未捕获异常处理器
        val currentThread = Thread.currentThread()
        currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, exception)
    }
}
