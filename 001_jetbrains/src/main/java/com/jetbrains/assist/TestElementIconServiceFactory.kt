/*
 * Builds the DefaultTestElementIconService for a Kodein binding, with the input/output dispatcher
 * from the container as its only dependency.
 */
package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService
import com.jetbrains.util.concurrent.InputOutputDispatcher
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal object TestElementIconServiceFactory : (NoArgSimpleBindingKodein<*>) -> DefaultTestElementIconService {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): DefaultTestElementIconService {
        // Resolved rather than created, so the service uses whichever dispatcher the container
        // binds.
        val inputOutputDispatcher = kodein.instance<InputOutputDispatcher>()
        return DefaultTestElementIconService(inputOutputDispatcher)
    }
}
