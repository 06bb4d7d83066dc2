/*
 * Binds coroutine work to Dispatchers.Main and leaves periodic, lifetime-bound scheduling to
 * subclasses.
 */
package com.jetbrains.util.concurrent

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi

abstract class MainThreadDispatcher : CoroutineBasedDispatcher() {

    @InternalCoroutinesApi
    override val coroutineDispatcher: CoroutineDispatcher by lazy {
        Dispatchers.Main
    }

    abstract fun runPeriodicAsync(lifetime: Lifetime, eachSeconds: Double, task: () -> Unit)

}
