/*
 * Kodein binding that builds a PrimaryFileProvider from a Lifetime, ApplicationParameters and a
 * UnifiedSessionReportReader resolved from the container, plus a BundleLoader it creates itself.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.PrimaryFileProvider
import com.jetbrains.assist.model.persistence.bundles.BundleLoader
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object PrimaryFileProviderBinding : (NoArgSimpleBindingKodein<*>) -> PrimaryFileProvider {
    override fun invoke(ctx: NoArgSimpleBindingKodein<*>) = ctx.run {
        // BundleLoader is constructed here rather than resolved, so each PrimaryFileProvider gets
        // its own loader and no container binding can replace it.
        PrimaryFileProvider(
            dkodein.Instance(TT(PrimaryFileProviderLifetimeRef())),
            dkodein.Instance(TT(PrimaryFileProviderParametersRef())),
            dkodein.Instance(TT(PrimaryFileProviderReportReaderRef())),
            BundleLoader()
        )
    }
}
