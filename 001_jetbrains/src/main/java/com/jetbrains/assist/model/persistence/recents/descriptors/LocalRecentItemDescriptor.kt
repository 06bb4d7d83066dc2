/*
 * Base for serializable recent items keyed by absolute path; the final id getter stops subclasses
 * from choosing another id.
 */
package com.jetbrains.assist.model.persistence.recents.descriptors

import java.nio.file.Path

import kotlinx.serialization.Serializable

@Serializable
abstract class LocalRecentItemDescriptor : RecentItemDescriptor {

    abstract val absolutePath: String

    final override val id: String
        get() = absolutePath

    companion object {
        /**
         * Matches a descriptor's id only when its absolutePath was built from this same Path's
         * toString.
         */
        fun calculateId(absolutePath: Path): String =
            absolutePath.toString()
    }
}
