/*
 * Lists the possible outcomes of asking the desktop to open a resource. Each case prints its
 * simple class name, and IoErrors also prints the messages of its exceptions.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import java.io.IOException

sealed class DesktopOpenResult {
    object Success : DesktopOpenResult()
    object DesktopNotSupported : DesktopOpenResult()
    object DesktopOpenNotSupported : DesktopOpenResult()
    class IoErrors(vararg val errors: IOException) : DesktopOpenResult() {
        override fun toString() = "${this::class.java.simpleName}(${errors.map { it.message }})"
    }

    override fun toString() = this::class.java.simpleName
}
