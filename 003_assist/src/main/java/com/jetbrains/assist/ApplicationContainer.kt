/*
 * Abstract holder that merges a subclass's Kodein modules into one container and declares how to
 * derive a named copy with extra bindings.
 */
package com.jetbrains.assist

import org.kodein.di.Kodein

abstract class ApplicationContainer {

    internal abstract val modules: List<Kodein.Module>

    // Built from all modules on first access.
    val kodein: Kodein by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Kodein {
            // Later modules in the list may replace bindings with the same key from earlier ones.
            importAll(modules, allowOverride = true)
        }
    }

    abstract fun override(containerName: String, overrides: Kodein.Builder.(ApplicationContainer) -> Unit): ApplicationContainer
}
