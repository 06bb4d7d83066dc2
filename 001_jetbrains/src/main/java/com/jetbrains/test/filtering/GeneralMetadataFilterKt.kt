@file:JvmName("GeneralMetadataFilterKt")

package com.jetbrains.test.filtering

import com.jetbrains.filtering.StringFilter

/**
 * A blank expected value reduces this to a check that the key is present.
 */
fun exactMetadataFilter(metadataKey: String, expectedMetadataValue: String): MetadataFilter =
    GeneralMetadataFilter(
        metadataKey,
        expectedMetadataValue,
        // consider up-case or camel-case variants of values
        // this will allow matching "smoke" and "Smoke" and "SMOKE"
        StringFilter.exactOrBlank(expectedMetadataValue, true)
    )
