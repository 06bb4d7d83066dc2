package com.jetbrains.assist

import com.jetbrains.settings.engine.SettingsService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.settings.engine.SettingsService]. */
class SettingsServiceBindType : TypeReference<SettingsService>()
