package com.jetbrains.serialization

import kotlinx.serialization.SerializationException

/**
 * Thrown by [JsonSerializationService.deserialize] when the text cannot be decoded to the type (not
 * JSON, or JSON of another shape); kotlinx.serialization 1.x keeps its own such type internal.
 */
class JsonDecodingException(cause: SerializationException) : SerializationException(cause.message, cause)
