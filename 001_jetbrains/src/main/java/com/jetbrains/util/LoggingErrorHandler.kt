/*
 * Logs each handled error on the given log4j logger at error level.
 */
package com.jetbrains.util

import org.apache.log4j.Logger

class LoggingErrorHandler(private val logger: Logger) : ErrorHandler {
    override fun onError(throwable: Throwable) {
        logger.error(throwable.message, throwable)
    }
}
