/*
 * Wraps any other serialization error met while reading a setting, keeping the stored text and the
 * expected type name.
 */
package com.jetbrains.settings.engine

import kotlinx.serialization.SerializationException

class OptionValueSerializationException(val obtainedValue: String, val expectedValueType: String, innerException: SerializationException) :
    Exception("Failed to deserialize '$obtainedValue' to '$expectedValueType'. See inner exception for more details.", innerException)
