/*
 * Kodein binding function returning the lifetime definition of the configuration's container, so
 * every resolution yields that one container-wide definition.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal class ContainerLifetimeDefinitionProvider(val configuration: BaseModuleConfiguration) : (NoArgSimpleBindingKodein<*>) -> LifetimeDefinition {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>): LifetimeDefinition = configuration.container.containerLifetimeDefinition
}
