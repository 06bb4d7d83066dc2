/*
 * Base for option fields bound to a setting key, where equality and hashing use only the group,
 * title and key.
 */
package com.jetbrains.settings.model

import com.jetbrains.settings.engine.SettingKey

abstract class OptionFieldDescriptor(
	override val group : String,
	override val title : String,
	open val settingsKey : SettingKey<*>
	) : FieldDescriptor {
	
	override fun equals(other : Any?) : Boolean {
		if (this === other) return true
		// Requires the same runtime class, so descriptors of different subclasses never equal each
		// other.
		if (javaClass != other?.javaClass) return false
		
		other as OptionFieldDescriptor
		
		if (group != other.group) return false
		if (title != other.title) return false
		if (settingsKey != other.settingsKey) return false
		
		return true
	}
	
	override fun hashCode() : Int {
		// Hashes the same three fields that equals compares.
		var result = group.hashCode()
		result = 31 * result + title.hashCode()
		result = 31 * result + settingsKey.hashCode()
		return result
	}
}
