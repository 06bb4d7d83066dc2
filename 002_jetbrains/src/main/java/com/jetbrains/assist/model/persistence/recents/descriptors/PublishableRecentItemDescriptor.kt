/*
 * Marker interface for publishable recent items; it adds no members.
 */
package com.jetbrains.assist.model.persistence.recents.descriptors

interface PublishableRecentItemDescriptor : RecentItemDescriptor {
}
