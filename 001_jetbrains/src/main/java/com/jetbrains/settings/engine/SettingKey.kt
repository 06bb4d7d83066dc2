/*
 * Identifies a setting by section and name and fixes its value type; toString joins all three with
 * ":::".
 */
package com.jetbrains.settings.engine

import java.io.Serializable

import kotlin.reflect.KClass

data class SettingKey<T : Serializable>(val sectionName: String, val name: String, val valueType: KClass<T>) {
    override fun toString(): String {
        return "$sectionName:::$name:::${valueType.qualifiedName}"
    }
}
