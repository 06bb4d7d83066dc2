/*
 * Kodein binding that builds a DefaultTestCaseStepResourceManager from three container lookups,
 * each found by its own type reference: ResourceManagerLifetimeRef, ResourceManagerProviderRef and
 * ResourceManagerDispatcherRef.
 */
package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestCaseStepResourceManager
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object DefaultTestCaseStepResourceManagerBinding : (NoArgSimpleBindingKodein<*>) -> DefaultTestCaseStepResourceManager {
    override fun invoke(ctx: NoArgSimpleBindingKodein<*>) = ctx.run {
        // The lookups are passed by position, so reordering them changes which constructor
        // parameter each resolved value fills.
        DefaultTestCaseStepResourceManager(
            dkodein.Instance(TT(ResourceManagerLifetimeRef())),
            dkodein.Instance(TT(ResourceManagerProviderRef())),
            dkodein.Instance(TT(ResourceManagerDispatcherRef()))
        )
    }
}
