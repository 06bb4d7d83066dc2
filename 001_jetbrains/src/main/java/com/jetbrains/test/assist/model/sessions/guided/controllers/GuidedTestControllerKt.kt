/*
 * Returns the first service of type T in the controller's services, and throws
 * NoSuchElementException when none matches.
 */
@file:JvmName("GuidedTestControllerKt")

package com.jetbrains.test.assist.model.sessions.guided.controllers

inline fun <reified T: GuidedTestSpecificService> GuidedTestController.getTestSpecificService(): T {
    return services.filterIsInstance<T>().first()
}
