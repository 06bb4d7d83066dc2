/*
 * Supplies the application Lifetime to Kodein by resolving the LifetimeDefinition tagged
 * ApplicationLifetimeDefinitionTag and returning its lifetime.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

private object ApplicationLifetimeBinding : (NoArgSimpleBindingKodein<*>) -> Lifetime {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): Lifetime {
    return kodein.instance<LifetimeDefinition>(ApplicationLifetimeDefinitionTag).lifetime
  }
}
