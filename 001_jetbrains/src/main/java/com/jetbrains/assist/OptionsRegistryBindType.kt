package com.jetbrains.assist

import com.jetbrains.settings.model.OptionsRegistry
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.settings.model.OptionsRegistry]. */
class OptionsRegistryBindType : TypeReference<OptionsRegistry>()
