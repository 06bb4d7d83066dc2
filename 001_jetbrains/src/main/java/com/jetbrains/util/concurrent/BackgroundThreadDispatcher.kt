/*
 * Turns any ExecutorService into a BackgroundThreadDispatcher, so future-based tasks and coroutine
 * dispatches both go through the same executor's execute method.
 */
package com.jetbrains.util.concurrent

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.function.Supplier
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

fun ExecutorService.toBackgroundThreadDispatcher() = object : BackgroundThreadDispatcher() {
    override fun <T> runAsync_Obsolete(task: () -> T): CompletableFuture<T> {
        // The explicit Executor keeps supplyAsync off the common pool, and an exception from the
        // task completes the returned future exceptionally.
        return CompletableFuture.supplyAsync(Supplier { task() }, Executor { this@toBackgroundThreadDispatcher.execute(it) })
    }

    override val coroutineDispatcher: CoroutineDispatcher
        get() {
            // Each read of this property builds a new dispatcher object, but all of them forward
            // to the same executor.
            return object : CoroutineDispatcher() {
                override fun dispatch(context: CoroutineContext, block: Runnable) {
                    this@toBackgroundThreadDispatcher.execute(block)
                }

                override fun toString(): String {
                    return this@toBackgroundThreadDispatcher.toString()
                }
            }
        }

}
