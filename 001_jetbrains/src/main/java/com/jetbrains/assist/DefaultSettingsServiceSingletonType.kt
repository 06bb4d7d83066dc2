package com.jetbrains.assist

import com.jetbrains.settings.engine.DefaultSettingsService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.settings.engine.DefaultSettingsService]. */
class DefaultSettingsServiceSingletonType : TypeReference<DefaultSettingsService>()
