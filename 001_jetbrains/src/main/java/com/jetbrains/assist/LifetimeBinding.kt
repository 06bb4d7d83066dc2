package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

// Exposes the lifetime of the application-wide lifetime definition bound under its tag
internal val LifetimeBinding: NoArgSimpleBindingKodein<Any>.() -> Lifetime = {
	instance<LifetimeDefinition>(ApplicationLifetimeDefinitionTag).lifetime
}
