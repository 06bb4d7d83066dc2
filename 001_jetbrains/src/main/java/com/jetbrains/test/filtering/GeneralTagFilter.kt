/*
 * Passes an element when the expected tag is blank, or when any of its tags matches the supplied
 * string filter.
 */
package com.jetbrains.test.filtering

import com.jetbrains.filtering.StringFilter
import com.jetbrains.tests.specification.TagProvider

class GeneralTagFilter(
    private val expectedTag: String,
    private val stringFilter: StringFilter
): TagFilter {
    override fun isPassed(item: TagProvider): Boolean {
        if (expectedTag.isBlank()) return true

        return item.tags.any { stringFilter.match(it) }
    }
}
