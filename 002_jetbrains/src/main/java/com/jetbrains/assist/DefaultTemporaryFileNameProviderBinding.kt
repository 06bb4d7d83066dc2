/*
 * Kodein factory producing a DefaultTemporaryFileNameProvider. It takes nothing from the
 * container, so the kodein argument goes unused.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.DefaultTemporaryFileNameProvider
import org.kodein.di.bindings.NoArgSimpleBindingKodein

private object DefaultTemporaryFileNameProviderBinding :
  (NoArgSimpleBindingKodein<*>) -> DefaultTemporaryFileNameProvider {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): DefaultTemporaryFileNameProvider =
    DefaultTemporaryFileNameProvider()
}
