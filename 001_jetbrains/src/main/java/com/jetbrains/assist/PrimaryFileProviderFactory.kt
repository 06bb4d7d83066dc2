/*
 * Builds the PrimaryFileProvider for a Kodein binding. The lifetime, application parameters and
 * unified session report reader are resolved from the container, while the BundleLoader is created
 * directly, and all four are passed to the constructor in that order.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.PrimaryFileProvider
import com.jetbrains.assist.model.persistence.bundles.BundleLoader
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

/**
 * Produces a [com.jetbrains.assist.model.persistence.PrimaryFileProvider] object
 * that should be used by default in Test Assist-based applications
 */
internal object PrimaryFileProviderFactory : (NoArgSimpleBindingKodein<*>) -> PrimaryFileProvider {
    /**
     * Creates an instance of [com.jetbrains.assist.model.persistence.PrimaryFileProvider]
     */
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): PrimaryFileProvider {
        val lifetime = kodein.instance<Lifetime>()
        val parameters = kodein.instance<ApplicationParameters>()
        val testAssistSessionReportReader = kodein.instance<UnifiedSessionReportReader>()
        // Constructed here rather than resolved, so each invocation creates its own BundleLoader
        // and a container binding cannot replace it.
        val bundleLoader = BundleLoader()
        return PrimaryFileProvider(lifetime, parameters, testAssistSessionReportReader, bundleLoader)
    }
}
