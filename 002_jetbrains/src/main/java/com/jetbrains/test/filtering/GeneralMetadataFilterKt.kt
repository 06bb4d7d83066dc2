/*
 * Builds a GeneralMetadataFilter whose values are checked by StringFilter.exactOrBlank on the
 * expected value.
 */
@file:JvmName("GeneralMetadataFilterKt")

package com.jetbrains.test.filtering

import com.jetbrains.filtering.StringFilter

internal fun exactMetadataFilter(metadataKey: String, expectedMetadataValue: String): MetadataFilter =
  GeneralMetadataFilter(metadataKey, expectedMetadataValue, StringFilter.exactOrBlank(expectedMetadataValue, true))
