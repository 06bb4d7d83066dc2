/*
 * Keeps either a Path or an IOException in one untyped field, with failures wrapped in the private
 * Failure class. A type check on that field decides what every accessor returns. The companion's
 * runCatching turns a thrown IOException into a failure, while other exceptions escape.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import java.io.IOException
import java.nio.file.Path

/**
 * This is an incredibly naive implementation of the Kotlin Result class.
 */
class PathResult private constructor(private val value: Any?) {
    private class Failure(val exception: IOException)

    companion object {
        fun success(value: Path): PathResult {
            return PathResult(value)
        }

        fun failure(exception: IOException): PathResult {
            return PathResult(Failure(exception))
        }

        fun runCatching(block: () -> Path): PathResult = try {
            success(block())
        } catch (ioe: IOException) {
            failure(ioe)
        }
    }


    fun isSuccess() = value !is Failure
    fun isFailure() = value is Failure

    /**
     * The cast holds because the constructor is private and only success stores a value that is
     * not a Failure.
     */
    fun getOrNull(): Path? = if (isFailure()) null else value as Path

    fun exceptionOrNull() = if (value is Failure) value.exception else null

    fun onFailure(action: (exception: IOException) -> Unit): PathResult {
        exceptionOrNull()?.let { action(it) }
        return this
    }

    fun onSuccess(action: (value: Path) -> Unit): PathResult {
        if (isSuccess()) action(value as Path)
        return this
    }
}
