package com.jetbrains.serialization

import kotlin.reflect.KClass

import kotlinx.serialization.ImplicitReflectionSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.modules.SerialModule
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.SerializersModuleBuilder
import kotlinx.serialization.modules.overwriteWith
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import kotlinx.serialization.json.JsonException
import kotlinx.serialization.serializer

class KotlinxSerializationService : JsonSerializationService {
    private var serializerModule: SerialModule = SerializersModule { }

    private var cachedJsonSerializationEntryPoint: Json = Json(JsonConfiguration.Stable, serializerModule)
    /**
     * Set by defineSerializers so the next access rebuilds Json. Several definitions in a row cost
     * only one rebuild.
     */
    private var newJsonSerializerRequired = false

    private val jsonSerialization: Json
        get() {
            // The Json instance is bound to the module it was built with, so it must be rebuilt
            // after the module changes.
            if(newJsonSerializerRequired){
                cachedJsonSerializationEntryPoint = Json(JsonConfiguration.Stable, serializerModule)
                newJsonSerializerRequired = false
            }

            return cachedJsonSerializationEntryPoint
        }

    @ImplicitReflectionSerializer
    @Throws(JsonException::class, SerializationException::class)
    override fun <T : Any> serialize(type: KClass<T>, value: T): String {
        // The serializer is looked up by reflection from the KClass, so the type must have one
        // registered or generated.
        val serializer = type.serializer()
        return jsonSerialization.stringify(serializer, value)
    }

    @ImplicitReflectionSerializer
    @Throws(JsonException::class, SerializationException::class)
    override fun <T : Any> deserialize(type: KClass<T>, serializedValue: String): T =
        jsonSerialization.parse(type.serializer(), serializedValue)

    override fun defineSerializers(buildAction: SerializersModuleBuilder.() -> Unit) {
        // The flag makes the next getter call build Json from the module assigned below.
        newJsonSerializerRequired = true
        // In overwriteWith, new definitions replace existing ones for the same class.
        serializerModule = serializerModule.overwriteWith(SerializersModule(buildAction))
    }
}
