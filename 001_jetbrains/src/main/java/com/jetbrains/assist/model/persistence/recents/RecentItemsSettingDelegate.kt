/*
 * Supplies the setting property behind RecentItemsService's stored items, typed as RecentItems.
 */
package com.jetbrains.assist.model.persistence.recents

import com.jetbrains.settings.engine.SettingKey
import com.jetbrains.settings.engine.SettingProperty
import com.jetbrains.settings.engine.SettingsService
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

// Global setting (empty section name) keyed by the delegated property's name.
class RecentItemsSettingDelegate(private val settingsService: SettingsService) : ReadOnlyProperty<Any, SettingProperty<RecentItems>> {
    /**
     * A new key and property are built on every read, so renaming the delegated property changes
     * the key the data is stored under.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): SettingProperty<RecentItems> {
        val key = SettingKey(
            "",
            property.name,
            RecentItems::class
        )
        return SettingProperty(key, settingsService)
    }
}
