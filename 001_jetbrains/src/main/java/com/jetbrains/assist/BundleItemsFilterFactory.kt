package com.jetbrains.assist

import com.jetbrains.test.filtering.BundleItemsFilter
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

/**
 * Produces a [com.jetbrains.test.filtering.BundleItemsFilter] object
 * that should be used by default in Test Assist-based applications
 */
internal object BundleItemsFilterFactory : (NoArgSimpleBindingKodein<*>) -> BundleItemsFilter {
    /**
     * Creates an instance of [com.jetbrains.test.filtering.BundleItemsFilter]
     */
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): BundleItemsFilter {
        // The filter receives the same ApplicationParameters binding that
        // PrimaryFileProviderFactory passes to the file provider.
        val applicationParameters = kodein.instance<ApplicationParameters>()
        return BundleItemsFilter(applicationParameters)
    }
}
