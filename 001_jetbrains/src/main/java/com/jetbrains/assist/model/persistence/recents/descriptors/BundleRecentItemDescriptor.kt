/*
 * Serializable recent-item record for a bundle; its id is always the absolute path, inherited from
 * LocalRecentItemDescriptor.
 */
package com.jetbrains.assist.model.persistence.recents.descriptors

import kotlinx.serialization.Serializable

@Serializable
class BundleRecentItemDescriptor(
    override val name: String,
    override val lastAccessTimestamp: Long,
    override val absolutePath: String
) : LocalRecentItemDescriptor()
