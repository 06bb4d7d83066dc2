/*
 * Checks an item's metadata against one key and expected value. An exact key match is preferred;
 * otherwise keys are compared ignoring case. Values are comma-separated, and the item passes when
 * any part satisfies the StringFilter.
 */
package com.jetbrains.test.filtering

import com.jetbrains.filtering.StringFilter
import com.jetbrains.tests.specification.MetadataProvider

open class GeneralMetadataFilter(private val metadataKey: String, private val expectedMetadataValue: String, private val stringFilter: StringFilter) : MetadataFilter {

  override fun isPassed(item: MetadataProvider): Boolean {
    // A blank key disables this filter.
    if (metadataKey.isBlank()) {
      return true
    }
    val containsExactKey = item.metadata.containsKey(metadataKey)
    val keyFound = containsExactKey ||
        item.metadata.keys.any { it.equals(metadataKey, ignoreCase = true) }
    // With a blank expected value, only the key's presence decides.
    if (expectedMetadataValue.isBlank()) {
      return keyFound
    }
    // An item lacking the key is not excluded. For example, an item with no "OS" entry passes the
    // platform check.
    if (!keyFound) {
      return true
    }
    if (containsExactKey) {
      val metadataValues = item.metadata.getOrDefault(metadataKey, "")!!.split(",")
      return metadataValues.any { stringFilter.match(it) }
    }
    // Any entry whose key matches case-insensitively may satisfy the filter
    return item.metadata.entries.any { entry ->
      if (!entry.key.equals(metadataKey, ignoreCase = true)) {
        return@any false
      }
      val metadataValue = entry.value
      if (metadataValue.isNullOrEmpty()) {
        return@any true // If value is empty, simply filter according to key
      }
      metadataValue.split(",").any { stringFilter.match(it) }
    }
  }
}
