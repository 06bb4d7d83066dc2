package com.jetbrains.test.filtering

import com.jetbrains.filtering.StringFilter
import com.jetbrains.tests.specification.MetadataProvider

open class GeneralMetadataFilter(
    private val metadataKey: String,
    private val expectedMetadataValue: String,
    private val stringFilter: StringFilter
) : MetadataFilter {
    override fun isPassed(item: MetadataProvider): Boolean {
        // A blank key disables this filter.
        if (metadataKey.isBlank()) return true

        val isExactMatched = item.metadata.containsKey(metadataKey)

        // here is a workaround for case when metadataKey in an item can be with other case,
        // but we should look up the key with ignoring case
        val isIgnoreCaseMatched = isExactMatched || item.metadata.keys.any { it.equals(metadataKey, true) }

        // A blank value only requires the key to be present, in any case.
        if (expectedMetadataValue.isBlank()) return isIgnoreCaseMatched
        // Items without the key pass, so they are never excluded here.
        if (!isIgnoreCaseMatched) return true

        // Values are comma-separated and one matching entry is enough, e.g. "windows,linux". An
        // empty value under a key matched by ignoring case passes.
        return if (isExactMatched) {
            item.metadata.getOrDefault(metadataKey, "")!!
                .split(",")
                .any { stringFilter.match(it) }
        } else {
            item.metadata.entries.any {
                it.key.equals(metadataKey, true)
                        && (
                        it.value.isNullOrEmpty()
                                || it.value.split(",").any { stringFilter.match(it) }
                        )
            }
        }
    }
}
