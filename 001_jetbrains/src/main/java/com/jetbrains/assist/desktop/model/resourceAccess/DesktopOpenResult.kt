/*
 * Sealed set of outcomes for opening a resource through the desktop: success, two unsupported
 * cases, and IO errors holding any number of exceptions.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import java.io.IOException

sealed class DesktopOpenResult {

    object Success : DesktopOpenResult()
    object DesktopNotSupported : DesktopOpenResult()
    object DesktopOpenNotSupported : DesktopOpenResult()
    class IoErrors(vararg val errors: IOException) : DesktopOpenResult() {
        /**
         * Lists the messages, for example "IoErrors([a, b])".
         */
        override fun toString(): String = "${javaClass.simpleName}(${errors.map { it.message }.toList()})"
    }

    override fun toString(): String = javaClass.simpleName
}
