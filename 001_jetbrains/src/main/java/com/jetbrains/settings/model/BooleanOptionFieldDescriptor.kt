/*
 * Option field bound to a Boolean-typed setting key.
 */
package com.jetbrains.settings.model

import com.jetbrains.settings.engine.SettingKey

/**
 * Equality and hashing come from the parent class, using the group, title and key.
 */
class BooleanOptionFieldDescriptor(group : String, title : String, override val settingsKey : SettingKey<Boolean>) : OptionFieldDescriptor(group, title, settingsKey) {
	override val valueType = FieldDescriptorType.Boolean
}
