/*
 * Stores typed settings as JSON strings in java.util.prefs through the serialization service. Each
 * read and write first resolves the key to a node and an entry name: the combined "section.name"
 * under the user root when short enough, otherwise the bare name under the package node of the
 * class that the section names. A sentinel string marks an absent value, so writing null and never
 * writing both read back as null.
 */
package com.jetbrains.settings.engine

import com.jetbrains.serialization.JsonDecodingException
import com.jetbrains.serialization.JsonSerializationService
import com.jetbrains.serialization.KotlinxSerializationService
import com.jetbrains.util.prefs.DEFAULT_PREFERENCES_FACTORY
import com.jetbrains.util.prefs.userNodeForPackage

import java.io.Serializable
import java.util.prefs.Preferences
import java.util.prefs.PreferencesFactory

import kotlinx.serialization.SerializationException

import org.apache.log4j.Logger

class DefaultSettingsService(
        private val serializationService: JsonSerializationService = KotlinxSerializationService(),
        private val preferencesFactory: PreferencesFactory = DEFAULT_PREFERENCES_FACTORY
) : SettingsService {
    private val logger = Logger.getLogger(DefaultSettingsService::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun <T : Serializable> getOptionValue(key: SettingKey<T>): T? {
        val (keyToRead, preferences) = getValidKeyAndRelatedPreferences(key)

        if (logger.isDebugEnabled) {
            logger.debug("Settings | READ | key: $key")
        }
        val obtainedValue: String = preferences.get(keyToRead, "---unspecified---")

        return if (obtainedValue == "---unspecified---") {
            // Only global keys of type String fall back to the JVM system property with the key's
            // bare name; an unset property yields null.
            if (key.isGlobal && key.valueType == String::class) {
                System.getProperty(key.name) as? T
            } else {
                null
            }
        } else {
            try {
                // Decode failures become OptionValueDecodingException; any other
                // SerializationException from the service, such as a failed serializer lookup,
                // becomes OptionValueSerializationException.
                return getSerializationService().deserialize(key.valueType, obtainedValue)
            } catch (jsonException: JsonDecodingException) {
                throw OptionValueDecodingException(obtainedValue, key.valueType.toString(), jsonException)
            } catch (serializationException: SerializationException) {
                throw OptionValueSerializationException(obtainedValue, key.valueType.toString(), serializationException)
            }
        }
    }

    override fun <T : Serializable> setOptionValue(key: SettingKey<T>, value: T?) {
        val (keyToStore, preferences) = getValidKeyAndRelatedPreferences(key)

        if (logger.isDebugEnabled) {
            logger.debug("Settings | WRITE | key: $key")
        }
        try {
            // Serialization failures are logged, not thrown, and put is skipped, so the entry
            // keeps its previous value.
            val jsonToSave = value?.let { getSerializationService().serialize(key.valueType, value) } ?: "---unspecified---"
            preferences.put(keyToStore, jsonToSave)
        } catch (se: SerializationException) {
            logger.error(se.message, se)
        }
    }

    // Keys too long for the root node are stored by name under the package node of the section's class.
    private fun <T : Serializable> getValidKeyAndRelatedPreferences(key: SettingKey<T>): Pair<String, Preferences> {
        // The bare name must fit as a key by itself, since the long-key branch stores it alone.
        if (key.name.length > Preferences.MAX_KEY_LENGTH) {
            throw NotSupportedSettingsKeyException(errorMessage(key), key)
        }

        val fullKey = combinedKeyString(key)
        return when {
            // Example: section "a.b" and name "c" give "a.b.c", which is stored under the user
            // root when its length is within MAX_NAME_LENGTH.
            fullKey.length <= Preferences.MAX_NAME_LENGTH -> fullKey to preferencesFactory.userRoot()
            else -> {
                val preferences = try {
                    // Here the section must be a loadable class name; otherwise the key is
                    // rejected with the same message as an overlong name.
                    val relatedClass = Class.forName(key.sectionName)
                    preferencesForClass(relatedClass)
                } catch (exception: ClassNotFoundException) {
                    throw NotSupportedSettingsKeyException(errorMessage(key), key)
                }
                key.name to preferences
            }
        }
    }

    private fun combinedKeyString(key: SettingKey<*>) = "${key.sectionName}.${key.name}"

    private fun errorMessage(key: SettingKey<*>) =
        "Setting key '${key.name}' is too long or section '${key.sectionName}' is not a class name"

    private fun preferencesForClass(javaClass: Class<*>?): Preferences = when {
        javaClass == null -> preferencesFactory.userRoot()
        javaClass.isPrimitive -> preferencesFactory.userRoot()
        // Array classes resolve through their component type, so Foo[] shares Foo's node;
        // primitive types map to the user root.
        javaClass.isArray -> preferencesForClass(javaClass.componentType)
        else -> userNodeForPackage(preferencesFactory, javaClass)
    }

    override fun getSerializationService(): JsonSerializationService {
        return serializationService
    }
}
