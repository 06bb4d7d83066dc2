package com.jetbrains.settings.engine

import java.io.Serializable

/**
 * A SettingProperty lets you manage the value of a config option easily similarly to a property.
 *
 * You can get or set this value.
 *
 * They are created using [globalProperties] or [privateProperties] when a SettingService is available.
 */
data class SettingProperty<T : Serializable>(val key: SettingKey<T>, val service: SettingsService) {
    /**
     * Gets or sets the value or `null` if no value set (for this specific [key]).
     */
    var valueOrNull: T?
        get() = service.getOptionValue(key)
        set(value) {
            // Every assignment, null included, is handed straight to the service.
            service.setOptionValue(key, value)
        }

    /**
     * Only the key is shown, not the service.
     */
    override fun toString(): String = "P: $key"
}
