/*
 * Adds a helper that packs a timestamp, service id, fallback name and result into a
 * RecentItemPublicationInfo and stores it under the descriptor's id.
 */
@file:JvmName("RecentItemsPublicationsServiceKt")

package com.jetbrains.assist.model.persistence.recents

import com.jetbrains.assist.model.persistence.recents.descriptors.PublishableRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.RecentItemPublicationInfo

fun RecentItemsPublicationsService.recentPublishedSessionReport(
    recentItemDescriptor: PublishableRecentItemDescriptor,
    publicationTimestamp: Long,
    serviceId: String,
    serviceFallbackName: String,
    resultValue: String
) {
    // Goes through the set operator, so any existing entry for this id is overwritten.
    this[recentItemDescriptor] = RecentItemPublicationInfo(
        publicationTimestamp,
        serviceId,
        serviceFallbackName,
        resultValue
    )
}
