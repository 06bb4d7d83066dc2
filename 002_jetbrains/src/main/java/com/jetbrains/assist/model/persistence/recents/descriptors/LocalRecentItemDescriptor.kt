package com.jetbrains.assist.model.persistence.recents.descriptors

import java.nio.file.Path

import kotlinx.serialization.Serializable

@Serializable
abstract class LocalRecentItemDescriptor : RecentItemDescriptor {

  /**
   * Absolute path to the item; also serves as its id.
   */
  abstract val absolutePath: String

  /**
   * Final so no subclass can make id differ from absolutePath.
   */
  final override val id: String
    get() = absolutePath

  companion object {
    /**
     * Uses the same plain string form as id, without normalising the path.
     */
    fun calculateId(absolutePath: Path): String {
      return absolutePath.toString()
    }
  }
}
