/*
 * Returns the StaticOptionsRegistry object itself, so each resolution yields that same instance.
 */
package com.jetbrains.assist

import com.jetbrains.settings.model.StaticOptionsRegistry
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal val StaticOptionsRegistryFactory: NoArgSimpleBindingKodein<Any>.() -> StaticOptionsRegistry = {
  StaticOptionsRegistry
}
