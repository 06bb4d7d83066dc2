/*
 * Builds an application container whose modules are those of another container plus one named
 * module. That module binds BaseApplicationContainer to the new container and then applies the
 * caller-supplied overrides. Because the module allows silent override, its bindings replace
 * earlier ones for the same type.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance

internal class OverriddenApplicationContainer(
    private val containerToOverride: BaseApplicationContainer,
    private val containerName: String,
    private val overrides: Kodein.Builder.(BaseApplicationContainer) -> Unit,
    lifetime: LifetimeDefinition
) : BaseApplicationContainer(lifetime) {

    /**
     * Alias of this, handed to the overrides so that they see the overriding container, not
     * containerToOverride.
     */
    val newContainer: BaseApplicationContainer = this

    override fun containerModules(baseModules: MutableList<Kodein.Module>): List<Kodein.Module> {
        return containerToOverride.modules + Kodein.Module(name = containerName, allowSilentOverride = true) {
            // dependents of the container resolve to this overriding container
            bind<BaseApplicationContainer>().with(instance(newContainer))

            // Overrides run after the self-binding, so they can replace it as well.
            overrides(newContainer)
        }
    }

}
