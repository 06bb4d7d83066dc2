/*
 * Describes a plain field by its group, title, value type and flags.
 */
package com.jetbrains.settings.model

/**
 * The default value is computed on each call, and the fallback returns an empty string.
 */
data class BasicFieldDescriptor(
	override val group : String,
	override val title : String,
	override val description : String? = null,
	override val valueType : FieldDescriptorType,
	override val isMasked : Boolean = false,
	override val isMandatory : Boolean = true,
	override val defaultValue : () -> Any = { "" }
	) : FieldDescriptor
