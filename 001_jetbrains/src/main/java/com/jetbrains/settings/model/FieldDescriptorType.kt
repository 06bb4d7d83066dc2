/*
 * The two kinds of value an options form field may hold.
 */
package com.jetbrains.settings.model

enum class FieldDescriptorType {
	String,
	Boolean
}
