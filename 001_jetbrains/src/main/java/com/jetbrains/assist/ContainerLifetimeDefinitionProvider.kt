package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal class ContainerLifetimeDefinitionProvider(val outer: BaseModuleConfiguration) : (NoArgSimpleBindingKodein<*>) -> LifetimeDefinition {
    /**
     * Every resolution returns the container's own lifetime definition, never a new one.
     */
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>): LifetimeDefinition = outer.container.containerLifetimeDefinition
}
