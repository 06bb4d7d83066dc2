/*
 * Runs tasks one at a time on a single named thread, either as a coroutine dispatcher or as
 * CompletableFuture submissions. Failures from the thread, from finished task Futures, or thrown
 * by runnables are passed to the error handler, which logs by default. When the lifetime
 * terminates, the executor is shut down and later submissions are rejected.
 */
package com.jetbrains.util.concurrent

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.util.ErrorHandler
import com.jetbrains.util.LoggingErrorHandler
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import org.apache.log4j.Logger

class SingleThreadBackgroundDispatcher constructor(lifetime: Lifetime,
                                                   private val backgroundThreadName: String,
                                                   errorHandler: ErrorHandler = LoggingErrorHandler(LOGGER)) : BackgroundThreadDispatcher() {

    /**
     * One core and one maximum thread with an unbounded queue keep tasks in submission order on
     * one thread. The zero keep-alive has no effect because the core thread does not time out.
     */
    private val executor = object : ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            LinkedBlockingQueue<Runnable>(), ThreadFactory { Thread(it, backgroundThreadName).apply { setUncaughtExceptionHandler { _, e -> errorHandler.onError(e) } } }) {

        override fun afterExecute(r: Runnable?, t: Throwable?) {
            super.afterExecute(r, t)

            // submit wraps tasks in a FutureTask that captures their exceptions, so t stays null.
            // Calling get on the already finished future rethrows those exceptions here.
            if (t == null && r is Future<*>) {
                try {
                    r.get()
                } catch (ce: CancellationException) {
                    errorHandler.onError(ce)
                } catch (ee: ExecutionException) {
                    val cause = ee.cause ?: ee
                    errorHandler.onError(cause)
                } catch (ie: InterruptedException) {
                    Thread.currentThread().interrupt() // ignore/reset
                }
            }

            // t is non-null when a runnable passed to execute throws directly, as coroutine
            // dispatches can.
            if (t != null) {
                errorHandler.onError(t)
            }
        }
    }

    override val coroutineDispatcher: CoroutineDispatcher
        get() {
            return object : CoroutineDispatcher() {
                override fun dispatch(context: CoroutineContext, block: Runnable) {
                    executor.execute(block)
                }

                override fun toString(): String {
                    return backgroundThreadName
                }
            }
        }

    /**
     * Throws RejectedExecutionException once the lifetime has shut the executor down.
     */
    @Throws(RejectedExecutionException::class)
    override fun <T> runAsync_Obsolete(task: () -> T): CompletableFuture<T> {
        val future = CompletableFuture<T>()
        // The task catches every Throwable itself, so results and failures reach the caller only
        // through the returned future.
        executor.submit(Runnable {
            try {
                future.complete(task())
            } catch (e: Throwable) {
                future.completeExceptionally(e)
            }
        })
        return future
    }

    init {
        lifetime.onTermination { executor.shutdown() }
    }

    private companion object {
        private val LOGGER = Logger.getLogger(SingleThreadBackgroundDispatcher::class.java)
    }
}
