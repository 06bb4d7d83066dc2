/*
 * Reports stored setting text that failed to decode, keeping the raw text, the expected type name
 * and the cause.
 */
package com.jetbrains.settings.engine

import com.jetbrains.serialization.JsonDecodingException

class OptionValueDecodingException(val obtainedValue: String, val expectedValueType: String, innerException: JsonDecodingException) :
    Exception("Failed to deserialize '$obtainedValue' to '$expectedValueType'. Type might not match.", innerException)
