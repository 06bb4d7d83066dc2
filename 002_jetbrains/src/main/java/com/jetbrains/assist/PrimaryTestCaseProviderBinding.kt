/*
 * Kodein binding that builds a PrimaryTestCaseProvider from the Lifetime resolved through
 * PrimaryTestCaseProviderLifetimeRef; each call creates a new provider tied to that lifetime.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.PrimaryTestCaseProvider
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object PrimaryTestCaseProviderBinding : (NoArgSimpleBindingKodein<*>) -> PrimaryTestCaseProvider {
    override fun invoke(ctx: NoArgSimpleBindingKodein<*>) = ctx.run {
        PrimaryTestCaseProvider(
            dkodein.Instance(TT(PrimaryTestCaseProviderLifetimeRef()))
        )
    }
}
