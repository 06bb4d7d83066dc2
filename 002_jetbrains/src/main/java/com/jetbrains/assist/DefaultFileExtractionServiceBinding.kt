/*
 * Kodein binding that builds a new DefaultFileExtractionService on each call, wrapping the
 * TemporaryFileNameProvider the container resolves through FileExtractionProviderRef.
 */
package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultFileExtractionService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object DefaultFileExtractionServiceBinding : (NoArgSimpleBindingKodein<*>) -> DefaultFileExtractionService {
    override fun invoke(ctx: NoArgSimpleBindingKodein<*>) = ctx.run {
        DefaultFileExtractionService(dkodein.Instance(TT(FileExtractionProviderRef())))
    }
}
