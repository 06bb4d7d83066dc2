/*
 * Maps string keys to recent-item descriptors, serializable through both kotlinx.serialization and
 * Java serialization.
 */
package com.jetbrains.assist.model.persistence.recents

import com.jetbrains.assist.model.persistence.recents.descriptors.RecentItemDescriptor

import kotlinx.serialization.Serializable

@Serializable
data class RecentItems(
  val descriptors: MutableMap<String, RecentItemDescriptor> = mutableMapOf()
) : java.io.Serializable {

  companion object {
    /**
     * Each access builds a new instance, so callers never share one mutable map.
     */
    val empty: RecentItems
      get() = RecentItems()
  }

}
