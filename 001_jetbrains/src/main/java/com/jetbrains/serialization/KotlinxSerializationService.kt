/*
 * Serializes values to and from JSON with kotlinx.serialization, using one cached Json instance
 * built over a serializers module that grows with each registration. defineSerializers merges new
 * serializers into the module and marks the cached instance stale. The jsonSerialization getter
 * rebuilds it on next use, so a serialize or deserialize call made after defineSerializers uses
 * the merged module.
 */
package com.jetbrains.serialization

import kotlin.reflect.KClass

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.SerializersModuleBuilder
import kotlinx.serialization.modules.overwriteWith
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

class KotlinxSerializationService : JsonSerializationService {
    private var serializerModule: SerializersModule = SerializersModule { }

    private var cachedJsonSerializationEntryPoint: Json = Json { serializersModule = serializerModule }
    /**
     * Set by defineSerializers and cleared by the getter once it rebuilds; while false the cached
     * Json is reused as is.
     */
    private var newJsonSerializerRequired = false

    private val jsonSerialization: Json
        get() {
            if(newJsonSerializerRequired){
                cachedJsonSerializationEntryPoint = Json { serializersModule = serializerModule }
                newJsonSerializerRequired = false
            }

            return cachedJsonSerializationEntryPoint
        }

    /**
     * A serializer given to defineSerializers comes first; otherwise it is looked up by reflection
     * from the KClass, so the type must have one generated.
     */
    @OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
    private fun <T : Any> serializerOf(type: KClass<T>) =
        jsonSerialization.serializersModule.getContextual(type) ?: type.serializer()

    @Throws(SerializationException::class)
    override fun <T : Any> serialize(type: KClass<T>, value: T): String {
        // The lookup can itself throw SerializationException when the type has neither a
        // registered nor a generated serializer.
        val serializer = serializerOf(type)
        return jsonSerialization.encodeToString(serializer, value)
    }

    @Throws(JsonDecodingException::class, SerializationException::class)
    override fun <T : Any> deserialize(type: KClass<T>, serializedValue: String): T = serializerOf(type).let {
        // A failure past the serializer lookup means the text does not decode to the type.
        try { jsonSerialization.decodeFromString(it, serializedValue) } catch (e: SerializationException) { throw JsonDecodingException(e) }
    }

    override fun defineSerializers(buildAction: SerializersModuleBuilder.() -> Unit) {
        newJsonSerializerRequired = true
        // overwriteWith lets a serializer registered later for the same class replace the earlier
        // one rather than clash with it.
        serializerModule = serializerModule.overwriteWith(SerializersModule(buildAction))
    }
}
