package com.jetbrains.settings.engine

import java.io.Serializable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Returns the value assigned for the given key or the provided default value if no value is set.
 */
fun <T : Serializable> SettingsService.getValueOrDefault(
    key: SettingKey<T>,
    obtainDefault: () -> T
): T {
    // obtainDefault runs only when no value is stored, and its result is not saved.
    return getOptionValue(key) ?: obtainDefault()
}

inline operator fun <reified T : Serializable> SettingsService.getValue(thisRef: Any, property: KProperty<*>): T? {
    // This lets a service be used directly as `by service`, with the key taken from thisRef's
    // class and the property name.
    return this.getOptionValue(thisRef.privateSettingKeyFor<T>(property))
}

inline operator fun <reified T : Serializable> SettingsService.setValue(
    thisRef: Any,
    property: KProperty<*>,
    value: T
) {
    // The value is non-null here, so a delegated property cannot clear a stored value.
    return this.setOptionValue(thisRef.privateSettingKeyFor<T>(property), value)
}

/**
 * Creates a delegate providing setting keys with an empty "section" and the property name as "name".
 */
inline fun <reified TValue : Serializable> SettingsService.globalKeys() = globalSettingKeys<TValue>()

inline fun <reified TValue : Serializable> SettingsService.globalValues() = object : ReadOnlyProperty<Any, SettingValue<TValue>> {
    override fun getValue(thisRef: Any, property: KProperty<*>): SettingValue<TValue> {
        val key = thisRef.globalSettingKeyFor<TValue>(property)
        return SettingValue(key, this@globalValues)
    }
}

inline fun <reified TValue : Serializable> SettingsService.globalProperties() = object : ReadOnlyProperty<Any, SettingProperty<TValue>> {
    override fun getValue(thisRef: Any, property: KProperty<*>): SettingProperty<TValue> {
        val key = thisRef.globalSettingKeyFor<TValue>(property)
        return SettingProperty(key, this@globalProperties)
    }
}

/**
 * Obtains a SettingValue instance generated with a key where its "section"
 * value is the qualified name of the class using this delegate.
 *
 * The required receiver is the declaring class.
 */
inline fun <reified TValue : Serializable> SettingsService.privateValues() = object : ReadOnlyProperty<Any, SettingValue<TValue>> {
    override fun getValue(thisRef: Any, property: KProperty<*>): SettingValue<TValue> {
        val key = thisRef.privateSettingKeyFor<TValue>(property)
        return SettingValue(key, this@privateValues)
    }
}

/**
 * Obtains a SettingProperty instance generated with a key where its "section"
 * value is the qualified name of the class using this delegate.
 *
 * The required receiver is the declaring class.
 */
inline fun <reified TValue : Serializable> SettingsService.privateProperties() = object : ReadOnlyProperty<Any, SettingProperty<TValue>> {
    override fun getValue(thisRef: Any, property: KProperty<*>): SettingProperty<TValue> {
        val key = thisRef.privateSettingKeyFor<TValue>(property)
        return SettingProperty(key, this@privateProperties)
    }
}

fun <T : Serializable> SettingProperty<T>.updateValue(modifier: (T?) -> T?) {
    // The modifier's result is always written back, so returning null is passed to the service as
    // null.
    this.valueOrNull = modifier(this.valueOrNull)
}

fun <T : Serializable> SettingProperty<T>.updateValue(default: T, modifier: (T) -> T) {
    // When nothing is stored, the modifier receives default, and its result is then stored.
    this.valueOrNull = modifier(this.valueOrNull ?: default)
}

fun <T : Serializable> SettingProperty<T>.modifyValue(default: T, modifier: T.() -> Unit) {
    val obj = this.valueOrNull ?: default
    modifier(obj)
    // The object is written back even if it was the default, so that default becomes the stored
    // value.
    this.valueOrNull = obj
}
