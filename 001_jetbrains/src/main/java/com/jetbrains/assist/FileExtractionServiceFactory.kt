package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultFileExtractionService
import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

/**
 * Produces a [com.jetbrains.assist.desktop.model.resourceAccess.DefaultFileExtractionService] object
 * that should be used by default in Test Assist-based applications
 */
internal object FileExtractionServiceFactory : (NoArgSimpleBindingKodein<*>) -> DefaultFileExtractionService {
    /**
     * Creates an instance of [com.jetbrains.assist.desktop.model.resourceAccess.DefaultFileExtractionService]
     */
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): DefaultFileExtractionService {
        // Uses the same TemporaryFileNameProvider binding as TestCaseStepResourceManagerFactory,
        // so both draw temporary file names from one provider.
        val nameProvider = kodein.instance<TemporaryFileNameProvider>()
        return DefaultFileExtractionService(nameProvider)
    }
}
