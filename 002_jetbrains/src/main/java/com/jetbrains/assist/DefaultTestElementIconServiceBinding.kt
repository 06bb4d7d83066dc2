/*
 * Kodein binding that builds a new DefaultTestElementIconService on each call, giving it the
 * InputOutputDispatcher the container resolves through TestElementIconServiceDispatcherRef.
 */
package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object DefaultTestElementIconServiceBinding : (NoArgSimpleBindingKodein<*>) -> DefaultTestElementIconService {
    override fun invoke(ctx: NoArgSimpleBindingKodein<*>) = ctx.run {
        DefaultTestElementIconService(dkodein.Instance(TT(TestElementIconServiceDispatcherRef())))
    }
}
