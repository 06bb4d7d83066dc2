package com.jetbrains.assist.model.persistence.recents.descriptors

import java.io.Serializable

/**
 * A short description of an item in the recent items list.
 */
interface RecentItemDescriptor: Serializable {
  /**
   * Identifies the item.
   * For local items absolutePath is used.
   *
   * Can not be null.
   */
  val id: String

  val name: String

  /**
   * Stored as a plain Long; the interface fixes no unit or epoch.
   */
  val lastAccessTimestamp: Long
}
