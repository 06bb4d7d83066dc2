/*
 * Serializable data record of a timestamp, service id, fallback name and result; data-class
 * equality compares all four fields.
 */
package com.jetbrains.assist.model.persistence.recents.descriptors

import kotlinx.serialization.Serializable

@Serializable
data class RecentItemPublicationInfo(
    val timestamp: Long,
    val serviceId: String,
    val serviceFallbackName: String,
    val result: String
)
