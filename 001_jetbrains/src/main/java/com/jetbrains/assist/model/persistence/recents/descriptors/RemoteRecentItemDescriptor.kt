package com.jetbrains.assist.model.persistence.recents.descriptors

import kotlinx.serialization.Serializable

/**
 * Details of a remote recent item, identified by its [uri]
 */
@Serializable
class RemoteRecentItemDescriptor(
    override val name: String,
    override val lastAccessTimestamp: Long,
    val uri: String,
) : RecentItemDescriptor {
    /**
     * The id is the uri itself, so items with equal uris share an id.
     */
    override val id: String
        get() = uri
}
