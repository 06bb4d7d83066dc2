/*
 * Kodein binding that builds a new BundleItemsFilter on each call, handing it the
 * ApplicationParameters instance the container resolves through BundleItemsFilterParametersRef.
 */
package com.jetbrains.assist

import com.jetbrains.test.filtering.BundleItemsFilter
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object BundleItemsFilterBinding : (NoArgSimpleBindingKodein<*>) -> BundleItemsFilter {
    override fun invoke(ctx: NoArgSimpleBindingKodein<*>) = ctx.run {
        BundleItemsFilter(
            dkodein.Instance(TT(BundleItemsFilterParametersRef()))
        )
    }
}
