package com.jetbrains.settings.engine

import java.io.Serializable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

const val emptySectionName: String = ""

/**
 * Only keys whose section equals emptySectionName count as global, which is the section
 * globalSettingKeyFor assigns.
 */
val SettingKey<*>.isGlobal get() = sectionName == emptySectionName

// --- Extension functions for typical use ---

/**
 * Creates a SettingKey<T> with the given section and name.
 */
inline fun <reified T : Serializable> settingKey(
    sectionName: String,
    name: String
): SettingKey<T> = SettingKey(
    sectionName = sectionName,
    name = name,
    valueType = T::class
)

/**
 * Uses the global (empty) section as the section and the property's name as the name.
 */
inline fun <reified T : Serializable> Any.globalSettingKeyFor(property: KProperty<*>): SettingKey<T> {
    return settingKey(
        sectionName = emptySectionName,
        name = property.name
    )
}

/**
 * Uses the current class's name as the section and the property's name as the name.
 */
inline fun <reified T : Serializable> Any.privateSettingKeyFor(property: KProperty<*>): SettingKey<T> {
    return settingKey(
        sectionName = this::class.qualifiedName!!,
        name = property.name
    )
}

// Delegates that only build the key when it is read:

/**
 * Delegate that builds the SettingKey<T> automatically (keeping nothing from earlier reads).
 */
inline fun <reified T : Serializable> globalSettingKeys() = object : ReadOnlyProperty<Any, SettingKey<T>> {
    // A new key is built on every read and nothing is cached, so renaming the property changes the
    // key.
    override fun getValue(thisRef: Any, property: KProperty<*>): SettingKey<T> {
        return thisRef.globalSettingKeyFor(property)
    }
}

/**
 * Delegate that builds the SettingKey<T> automatically (keeping nothing from earlier reads).
 */
inline fun <reified T : Serializable> privateSettingKeys() = object : ReadOnlyProperty<Any, SettingKey<T>> {
    override fun getValue(thisRef: Any, property: KProperty<*>): SettingKey<T> {
        return thisRef.privateSettingKeyFor(property)
    }
}
