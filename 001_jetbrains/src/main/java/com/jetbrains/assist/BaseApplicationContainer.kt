/*
 * Base for application containers: the Kodein module list is built once, on first read, from a
 * common module configured with this container, then extended by subclasses; overrides reuse this
 * container's lifetime definition.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.kodein.di.Kodein

@Suppress("unused")
abstract class BaseApplicationContainer(
    internal val containerLifetimeDefinition: LifetimeDefinition = LifetimeDefinition()
) : ApplicationContainer() {

    private val baseModule = Kodein.Module(name = "ApplicationContainer::Common", init = BaseModuleConfiguration(this))

    /**
     * Default returns only the common module; subclasses add theirs here.
     */
    protected open fun containerModules(baseModules: MutableList<Kodein.Module>): List<Kodein.Module> = baseModules

    final override val modules: List<Kodein.Module> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        containerModules(arrayListOf<Kodein.Module>(baseModule))
    }

    final override fun override(
        containerName: String,
        overrides: Kodein.Builder.(applicationContainer: ApplicationContainer) -> Unit
    ): ApplicationContainer =

        OverriddenApplicationContainer(this, containerName, overrides, containerLifetimeDefinition)
}
