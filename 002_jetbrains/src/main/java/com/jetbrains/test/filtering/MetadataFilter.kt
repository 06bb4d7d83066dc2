package com.jetbrains.test.filtering

import com.jetbrains.tests.specification.MetadataProvider

/**
 * Filters are combined with all(), so one failing filter skips the item.
 */
interface MetadataFilter {
  /**
   * @return `true` is [item] satisfies metadata filters and can be executed,
   * `false` if it should be skipped
   * */
  fun isPassed(item: MetadataProvider): Boolean
}
