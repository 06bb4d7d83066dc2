/*
 * Builds a child dependency container that reuses every module of another container and appends
 * one named module. That module binds the new container to itself and then applies the caller's
 * override bindings.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance

class BaseApplicationContainerOverride(
    private val containerToOverride: BaseApplicationContainer,
    private val containerName: String,
    private val overrides: Kodein.Builder.(newContainer: BaseApplicationContainerOverride) -> Unit,
    lifetime: LifetimeDefinition
) : BaseApplicationContainer(lifetime) {

    private val newContainer: BaseApplicationContainerOverride = this

    override fun containerModules(baseModules: MutableList<Kodein.Module>): List<Kodein.Module> {
        // The extra module comes after the inherited modules and sets allowSilentOverride, so its
        // bindings can replace inherited ones without an override conflict error.
        return containerToOverride.modules + Kodein.Module(containerName, allowSilentOverride = true) {
            bind<BaseApplicationContainerOverride>() with instance(newContainer)
            overrides(newContainer)
        }
    }
}
