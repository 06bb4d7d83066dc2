package com.jetbrains.util

/**
 * Receives the errors of work that has no caller left to throw them to.
 */
fun interface ErrorHandler {
    fun onError(throwable: Throwable)
}
