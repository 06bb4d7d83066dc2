/*
 * Declares a contract for turning values of a given class into JSON text and back, with extra
 * serializers registered through a module builder.
 */
package com.jetbrains.serialization

import kotlin.reflect.KClass

import kotlinx.serialization.SerializationException
import kotlinx.serialization.modules.SerializersModuleBuilder

interface JsonSerializationService {
    @Throws(SerializationException::class)
    fun <T : Any> serialize(type: KClass<T>, value: T): String
    @Throws(JsonDecodingException::class, SerializationException::class)
    fun <T : Any> deserialize(type: KClass<T>, serializedValue: String): T

    fun defineSerializers(buildAction: SerializersModuleBuilder.() -> Unit)
}
