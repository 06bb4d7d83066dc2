/*
 * Gives subclasses three ways to run coroutine blocks on the dispatcher they supply:
 * fire-and-forget with queue, a Deferred result with executeAsync, or suspending until done with
 * execute.
 */
package com.jetbrains.util.concurrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CoroutineBasedDispatcher {

    protected abstract val coroutineDispatcher: CoroutineDispatcher

    /**
     * Launched in GlobalScope, so the Job is not tied to the caller's scope and only stops if its
     * holder cancels it.
     */
    fun queue(block: suspend CoroutineScope.() -> Unit): Job {
        return GlobalScope.launch(coroutineDispatcher, CoroutineStart.DEFAULT, block)
    }

    fun <T> executeAsync(block: suspend CoroutineScope.() -> T): Deferred<T> {
        return GlobalScope.async(coroutineDispatcher, CoroutineStart.DEFAULT, block)
    }

    suspend fun <T> execute(task: suspend CoroutineScope.() -> T): T {
        return withContext(coroutineDispatcher, task)
    }
}
