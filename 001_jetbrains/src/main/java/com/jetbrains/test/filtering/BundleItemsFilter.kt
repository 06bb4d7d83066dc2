/*
 * Keeps or drops test specification elements by running them through tag and metadata filters
 * built once from the application parameters.
 */
package com.jetbrains.test.filtering

import com.jetbrains.assist.ApplicationParameters
import com.jetbrains.tests.specification.MetadataProvider
import com.jetbrains.tests.specification.TagProvider
import com.jetbrains.tests.specification.TestSpecificationElement

class BundleItemsFilter(parameters: ApplicationParameters) {
    private val tagFilters = parameters.predefinedTagFilters.map { exactTagFilter(it) }
    /**
     * Protocol URI pairs come first, then predefined pairs, then the current-platform check; an
     * item must pass every one.
     */
    private val metadataFilters = parameters.passedJetBrainsProtocolUri.parameters
        .map { exactMetadataFilter(it.first, it.second) } +
            parameters.predefinedMetadataFilters.map { exactMetadataFilter(it.first, it.second) } +
            // by default, we should filter tests by current platform name
            PlatformNameFilter()

    /**
     * An item without tags or metadata passes; otherwise it must satisfy every applicable filter.
     */
    fun <T> filter(item: T): Boolean
            where T : TestSpecificationElement {
        if (item is TagProvider) {
            if (!tagFilters.all { it.isPassed(item) }) return false
        }
        if (item is MetadataProvider) {
            if (!metadataFilters.all { it.isPassed(item) }) return false
        }
        return true
    }
}
