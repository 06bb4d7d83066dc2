/*
 * Keeps one global setting property that maps recent-item ids to their publication info. get reads
 * the map only when a value is stored, and set edits it through modifyValue, with a fresh empty
 * instance as the default.
 */
package com.jetbrains.assist.model.persistence.recents

import com.jetbrains.assist.model.persistence.recents.descriptors.PublishableRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.RecentItemPublicationInfo
import com.jetbrains.settings.engine.SettingProperty
import com.jetbrains.settings.engine.SettingsService
import com.jetbrains.settings.engine.globalProperties
import com.jetbrains.settings.engine.modifyValue
import kotlinx.serialization.Serializable

/**
 * Stores publication info of recent items in the global settings, keyed by item id.
 */
class RecentItemsPublicationsService(settingsService: SettingsService) {
    @Serializable
    private data class RecentItemsPublications(
        val publications: MutableMap<String, RecentItemPublicationInfo> = mutableMapOf()
    ) : java.io.Serializable {
        companion object {
            /**
             * Builds a new instance on every access, so the default given to modifyValue never
             * shares its mutable map with an earlier call.
             */
            val empty: RecentItemsPublications
                get() = RecentItemsPublications()
        }
    }

    private val recentItemsPublications: SettingProperty<RecentItemsPublications> by settingsService.globalProperties()

    operator fun get(recentItemDescriptor: PublishableRecentItemDescriptor): RecentItemPublicationInfo? {
        // Returns null both when the setting has no value yet and when this id has no entry.
        return recentItemsPublications.valueOrNull?.run { publications[recentItemDescriptor.id] }
    }

    operator fun set(recentItemDescriptor: PublishableRecentItemDescriptor, publicationInfo: RecentItemPublicationInfo) {
        recentItemsPublications.modifyValue(RecentItemsPublications.empty) {
            // Keyed by the descriptor id alone, so a second set for the same id replaces the
            // earlier info.
            publications[recentItemDescriptor.id] = publicationInfo
        }
    }
}
