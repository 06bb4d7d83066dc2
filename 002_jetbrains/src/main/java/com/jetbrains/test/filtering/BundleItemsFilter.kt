/*
 * Decides whether a specification element should run. An element that provides tags must pass
 * every tag filter, and one that provides metadata must pass every metadata filter. Elements
 * providing neither always pass. Metadata filters come from URI parameters, then predefined pairs,
 * then a platform check.
 */
package com.jetbrains.test.filtering

import com.jetbrains.assist.ApplicationParameters
import com.jetbrains.tests.specification.MetadataProvider
import com.jetbrains.tests.specification.TagProvider
import com.jetbrains.tests.specification.TestSpecificationElement

/**
 * Filter all bundles and test cases on tags and metadata
 */
internal class BundleItemsFilter(parameters: ApplicationParameters) {
  private val tagFilters: List<TagFilter> = parameters.predefinedTagFilters.map { exactTagFilter(it) }
  private val metadataFilters: List<MetadataFilter> =
    parameters.passedJetBrainsProtocolUri.parameters.map { exactMetadataFilter(it.first, it.second) } +
    parameters.predefinedMetadataFilters.map { exactMetadataFilter(it.first, it.second) } +
    PlatformNameFilter()

  /**
   * With no configured filters, all() returns true, so the element passes.
   */
  fun <T : TestSpecificationElement> filter(item: T): Boolean {
    if (item is TagProvider && !tagFilters.all { it.isPassed(item) }) {
      return false
    }
    if (item is MetadataProvider && !metadataFilters.all { it.isPassed(item) }) {
      return false
    }
    return true
  }
}
