package com.jetbrains.assist

import com.jetbrains.settings.model.StaticOptionsRegistry
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.settings.model.StaticOptionsRegistry]. */
class StaticOptionsRegistrySingletonType : TypeReference<StaticOptionsRegistry>()
