/*
 * Holds either a Path or an IOException. A failure is stored inside the private Failure wrapper,
 * and any other stored value counts as success. onSuccess and onFailure run their action only in
 * the matching case and return this, so calls can be chained.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import java.io.IOException
import java.nio.file.Path

class PathResult private constructor(private val value: Any?) {

    val isSuccess: Boolean get() = value !is Failure
    val isFailure: Boolean get() = value is Failure

    fun exceptionOrNull(): IOException? = when (value) {
        is Failure -> value.exception
        else -> null
    }


    fun onFailure(action: (exception: IOException) -> Unit): PathResult {
        exceptionOrNull()?.let(action)
        return this
    }

    fun onSuccess(action: (value: Path) -> Unit): PathResult {
        // The cast holds because success is the only way to store a non-Failure value, and it
        // takes a Path.
        if (isSuccess) action(value as Path)
        return this
    }

    fun getOrNull(): Path? = if(isFailure) null else value as Path

    private class Failure(internal val exception: IOException)

    companion object {

        fun success(value: Path): PathResult = PathResult(value)

        fun failure(exception: IOException): PathResult =
            PathResult(Failure(exception))

        /**
         * Only IOException is turned into a failure; any other exception escapes to the caller.
         */
        fun runCatching(block: () -> Path): PathResult {
            return try {
                success(block())
            } catch (ioe: IOException) {
                failure(ioe)
            }
        }

    }
}
