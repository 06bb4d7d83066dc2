package com.jetbrains.assist.model.persistence.recents

import com.jetbrains.assist.model.persistence.recents.descriptors.RecentItemDescriptor

/**
 * Service for storing and accessing recently opened Bundles and Sessions.
 */
interface RecentItemsService {
    /**
     * @return The list of recently imported bundles or saved sessions
     */
    val items: Collection<RecentItemDescriptor>

    /**
     * Adds the [recentItemDescriptor] to the collection of recently opened items.
     */
    fun add(recentItemDescriptor: RecentItemDescriptor)

    /**
     * Removes the item by [descriptorId] if present.
     *
     * @return The removed descriptor, or `null` if it's absent.
     */
    fun remove(descriptorId: String): RecentItemDescriptor?

    /**
     * Clear all items.
     */
    fun clear()
}
