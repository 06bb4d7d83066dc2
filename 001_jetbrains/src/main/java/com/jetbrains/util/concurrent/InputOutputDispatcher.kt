/*
 * Routes every block queued or executed through the base class to Dispatchers.IO.
 */
package com.jetbrains.util.concurrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object InputOutputDispatcher : CoroutineBasedDispatcher() {
    override val coroutineDispatcher: CoroutineDispatcher
        get() {
            return Dispatchers.IO
        }
}
