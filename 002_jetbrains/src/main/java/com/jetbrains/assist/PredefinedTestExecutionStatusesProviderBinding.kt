package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Returns the object itself rather than constructing one, so every resolution yields the same
 * instance.
 */
private object PredefinedTestExecutionStatusesProviderBinding :
  (NoArgSimpleBindingKodein<*>) -> PredefinedTestExecutionStatusesProvider {
  override fun invoke(singleton: NoArgSimpleBindingKodein<*>): PredefinedTestExecutionStatusesProvider =
    PredefinedTestExecutionStatusesProvider
}
