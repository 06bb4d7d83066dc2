package com.jetbrains.assist

import com.jetbrains.serialization.JsonSerializationService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.serialization.JsonSerializationService]. */
class JsonSerializationServiceBindType : TypeReference<JsonSerializationService>()
