/*
 * Kodein factory that supplies the PredefinedTestExecutionStatusesProvider from the guided-session
 * controllers package.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Builds a new provider; it has no dependencies.
 */
private object PredefinedTestExecutionStatusesProviderBinding :
  (NoArgSimpleBindingKodein<*>) -> PredefinedTestExecutionStatusesProvider {
  /**
   * Each call of invoke constructs a separate instance and ignores the kodein argument.
   */
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): PredefinedTestExecutionStatusesProvider =
    PredefinedTestExecutionStatusesProvider()
}
