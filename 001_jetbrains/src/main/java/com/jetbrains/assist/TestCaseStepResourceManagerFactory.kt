/*
 * Builds the DefaultTestCaseStepResourceManager for a Kodein binding. A lifetime, a temporary file
 * name provider and an input/output dispatcher are resolved from the container and passed to the
 * constructor in that order.
 */
package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestCaseStepResourceManager
import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.util.concurrent.InputOutputDispatcher
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

/**
 * Produces a [com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestCaseStepResourceManager] object
 * that should be used by default in Test Assist-based applications
 */
internal object TestCaseStepResourceManagerFactory : (NoArgSimpleBindingKodein<*>) -> DefaultTestCaseStepResourceManager {
    /**
     * Creates an instance of [com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestCaseStepResourceManager]
     */
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): DefaultTestCaseStepResourceManager {
        // Every dependency comes from the container, so changing any of these three bindings
        // changes what the manager receives without editing this factory.
        val lifetime = kodein.instance<Lifetime>()
        val nameProvider = kodein.instance<TemporaryFileNameProvider>()
        val dispatcher = kodein.instance<InputOutputDispatcher>()
        return DefaultTestCaseStepResourceManager(lifetime, nameProvider, dispatcher)
    }
}
