/*
 * Option field bound to a String-typed setting key.
 */
package com.jetbrains.settings.model

import com.jetbrains.settings.engine.SettingKey

/**
 * Narrows the key type to String, while equality still comes from the parent's three fields.
 */
class StringOptionFieldDescriptor(group : String, title : String, override val settingsKey : SettingKey<String>) : OptionFieldDescriptor(group, title, settingsKey) {
	override val valueType = FieldDescriptorType.String
}
