package com.jetbrains.util.concurrent

import java.util.concurrent.CompletableFuture

/**
 * A dispatcher of background work: futures through [runAsync_Obsolete], coroutines through the
 * [CoroutineBasedDispatcher] calls, both on the same threads.
 */
abstract class BackgroundThreadDispatcher : CoroutineBasedDispatcher() {
    abstract fun <T> runAsync_Obsolete(task: () -> T): CompletableFuture<T>
}
