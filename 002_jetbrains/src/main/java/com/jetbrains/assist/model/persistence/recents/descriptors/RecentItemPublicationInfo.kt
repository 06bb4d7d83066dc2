/*
 * Serializable value holding a publication's timestamp, service id, fallback name and result.
 */
package com.jetbrains.assist.model.persistence.recents.descriptors

import kotlinx.serialization.Serializable

@Serializable
data class RecentItemPublicationInfo(val timestamp: Long, val serviceId: String, val serviceFallbackName: String, val result: String) {
}
