package com.jetbrains.settings.model

/**
 * Describes one field of an options form. The defaults are those of [BasicFieldDescriptor].
 */
interface FieldDescriptor {
	val group : String
	val title : String
	val description : String? get() = null
	val valueType : FieldDescriptorType
	val isMasked : Boolean get() = false
	val isMandatory : Boolean get() = true
	val defaultValue : () -> Any get() = { "" }
}
