/*
 * Serializable local recent item; its inherited id is the absolute path given here.
 */
package com.jetbrains.assist.model.persistence.recents.descriptors

import kotlinx.serialization.Serializable

@Serializable
class BundleRecentItemDescriptor(override val name: String, override val lastAccessTimestamp: Long, override val absolutePath: String) :
  LocalRecentItemDescriptor() {
}
