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

// --- Funcions d'extensió per a l'ús típic ---

/**
 * Crea una SettingKey<T> amb secció i nom donats.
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
 * Empra la secció global (buida) com a secció i la propietat com a nom.
 */
inline fun <reified T : Serializable> Any.globalSettingKeyFor(property: KProperty<*>): SettingKey<T> {
    return settingKey(
        sectionName = emptySectionName,
        name = property.name
    )
}

/**
 * Empra el nom de la classe actual com a secció i la propietat com a nom.
 */
inline fun <reified T : Serializable> Any.privateSettingKeyFor(property: KProperty<*>): SettingKey<T> {
    return settingKey(
        sectionName = this::class.qualifiedName!!,
        name = property.name
    )
}

// Delegats que només generen la key en llegir:

/**
 * Delegate que genera SettingKey<T> automàticament (sense guardar info prèvia).
 */
inline fun <reified T : Serializable> globalSettingKeys() = object : ReadOnlyProperty<Any, SettingKey<T>> {
    // A new key is built on every read and nothing is cached, so renaming the property changes the
    // key.
    override fun getValue(thisRef: Any, property: KProperty<*>): SettingKey<T> {
        return thisRef.globalSettingKeyFor(property)
    }
}

/**
 * Delegate que genera SettingKey<T> automàticament (sense guardar info prèvia).
 */
inline fun <reified T : Serializable> privateSettingKeys() = object : ReadOnlyProperty<Any, SettingKey<T>> {
    override fun getValue(thisRef: Any, property: KProperty<*>): SettingKey<T> {
        return thisRef.privateSettingKeyFor(property)
    }
}
