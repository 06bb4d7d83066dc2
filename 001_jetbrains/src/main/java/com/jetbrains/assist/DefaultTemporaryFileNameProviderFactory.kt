/*
 * Supplies a DefaultTemporaryFileNameProvider to the Kodein container, built with no arguments and
 * needing no other bindings.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.DefaultTemporaryFileNameProvider
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal val DefaultTemporaryFileNameProviderFactory: NoArgSimpleBindingKodein<Any>.() -> DefaultTemporaryFileNameProvider = {
  DefaultTemporaryFileNameProvider()
}
