/*
 * Marks recent items that expose whether they are completed.
 */
package com.jetbrains.assist.model.persistence.recents.descriptors

interface CompletableRecentItemDescriptor : RecentItemDescriptor {
  val isCompleted: Boolean
}
