/*
 * Serializable recent-item record for a remote entry, identified by its URI.
 */
package com.jetbrains.assist.model.persistence.recents.descriptors

import kotlinx.serialization.Serializable

@Serializable
class RemoteRecentItemDescriptor(
    override val name: String,
    override val lastAccessTimestamp: Long,
    val uri: String,
) : RecentItemDescriptor {

    /**
     * The URI is used as the id, so entries that share a URI get the same id.
     */
    override fun getId() = uri

}
