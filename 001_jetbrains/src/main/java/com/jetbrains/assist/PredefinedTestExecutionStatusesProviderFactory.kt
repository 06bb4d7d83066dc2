/*
 * Kodein binding function that ignores its binding context and constructs a fresh
 * PredefinedTestExecutionStatusesProvider on each call, needing no other dependencies.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object PredefinedTestExecutionStatusesProviderFactory : (NoArgSimpleBindingKodein<*>) -> PredefinedTestExecutionStatusesProvider {

    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>): PredefinedTestExecutionStatusesProvider =
        PredefinedTestExecutionStatusesProvider()
}
