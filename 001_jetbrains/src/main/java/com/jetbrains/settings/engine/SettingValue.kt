package com.jetbrains.settings.engine

import java.io.Serializable

/**
 * Read-only counterpart of [SettingProperty]: reads the value of [key] from [service].
 */
data class SettingValue<T : Serializable>(val key: SettingKey<T>, val service: SettingsService) {
    /**
     * The stored value, or null when none is stored.
     */
    val valueOrNull: T?
        get() = service.getOptionValue(key)
}
