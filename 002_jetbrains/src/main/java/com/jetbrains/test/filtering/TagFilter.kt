package com.jetbrains.test.filtering

import com.jetbrains.tests.specification.TagProvider

/**
 * Filters are combined with all(); items that are not TagProviders are never checked.
 */
interface TagFilter {
  /**
   * @return `true` is [item] satisfies tag filters and can be executed,
   * `false` if it should be skipped
   * */
  fun isPassed(item: TagProvider): Boolean
}
