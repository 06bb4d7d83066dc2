package com.jetbrains.assist

import org.kodein.di.Kodein

// Builder block for the container's Kodein: imports every module of the container, allowing overrides.
internal class ImportAllModules(private val container: ApplicationContainer) : (Kodein.MainBuilder) -> Unit {
    override fun invoke(builder: Kodein.MainBuilder) {
        // With overrides allowed, the order of container.modules can decide which binding wins.
        builder.importAll(container.modules, true)
    }
}
