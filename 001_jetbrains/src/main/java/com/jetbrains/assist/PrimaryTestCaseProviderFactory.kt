package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.PrimaryTestCaseProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

/**
 * Produces a [com.jetbrains.assist.model.persistence.PrimaryTestCaseProvider] object
 * that should be used by default in Test Assist-based applications
 */
internal object PrimaryTestCaseProviderFactory : (NoArgSimpleBindingKodein<*>) -> PrimaryTestCaseProvider {
    /**
     * Creates an instance of [com.jetbrains.assist.model.persistence.PrimaryTestCaseProvider]
     */
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): PrimaryTestCaseProvider {
        // Only the lifetime is needed. Taking it from the container ties the provider to the same
        // Lifetime binding the other factories resolve.
        val lifetime = kodein.instance<Lifetime>()
        return PrimaryTestCaseProvider(lifetime)
    }
}
