@file:JvmName("GeneralTagFilterKt")

package com.jetbrains.test.filtering

import com.jetbrains.filtering.StringFilter

/**
 * Passes items having the tag, in any case ("smoke" matches "Smoke"); a blank tag passes all.
 */
fun exactTagFilter(expectedTag: String): TagFilter =
    GeneralTagFilter(expectedTag, StringFilter.exactOrBlank(expectedTag, true))
