/*
 * Keeps a persisted map of recent-item descriptors, keyed by id, in the settings store, and offers
 * read, add, remove and clear. The init block registers three descriptor subclasses for
 * polymorphic serialization before any other method can run. Every operation goes through the
 * recentItems setting property.
 */
package com.jetbrains.assist.model.persistence.recents

import com.jetbrains.assist.model.persistence.recents.descriptors.BundleRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.RecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.RemoteRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.SessionReportRecentItemDescriptor
import com.jetbrains.settings.engine.SettingsService
import com.jetbrains.settings.engine.modifyValue
import kotlinx.serialization.modules.polymorphic

class RecentItemsService(settingsService: SettingsService) {
    /**
     * Each read of recentItems calls the delegate's getValue, which builds a setting keyed by the
     * name "recentItems".
     */
    private val recentItems by RecentItemsSettingDelegate(settingsService)

    init {
        // Registering the subclasses lets stored descriptors be read back as their concrete types.
        settingsService.getSerializationService().defineSerializers {
            polymorphic(RecentItemDescriptor::class) {
                subclass(BundleRecentItemDescriptor::class, BundleRecentItemDescriptor.serializer())
                subclass(SessionReportRecentItemDescriptor::class, SessionReportRecentItemDescriptor.serializer())
                subclass(RemoteRecentItemDescriptor::class, RemoteRecentItemDescriptor.serializer())
            }
        }
    }

    /**
     * Falls back to an empty list when no value is stored.
     */
    fun getItems(): Collection<RecentItemDescriptor> = recentItems.valueOrNull?.descriptors?.values ?: emptyList()

    internal fun add(recentItemDescriptor: RecentItemDescriptor) {
        // RecentItems.empty is the starting value given to modifyValue; assigning by id replaces
        // any descriptor already stored under that id.
        recentItems.modifyValue(RecentItems.empty) {
            descriptors[recentItemDescriptor.id] = recentItemDescriptor
        }
    }

    fun remove(descriptorId: String) : RecentItemDescriptor? {
        var removedDescriptor : RecentItemDescriptor? = null
        recentItems.modifyValue(RecentItems.empty) {
            // The result is captured in a local variable because modifyValue's block does not
            // return it; it stays null when no descriptor has that id.
            removedDescriptor = descriptors.remove(descriptorId)
        }
        return removedDescriptor
    }

    fun clear() {
        // Setting the value to null makes getItems return an empty list.
        recentItems.valueOrNull = null
    }
}
