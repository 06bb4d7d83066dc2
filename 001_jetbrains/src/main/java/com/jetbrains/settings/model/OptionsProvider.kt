/*
 * Read-only view of option fields, grouped by the section they belong to.
 */
package com.jetbrains.settings.model

interface OptionsProvider {
	
	val registeredOptions : Map<OptionsSection, Set<OptionFieldDescriptor>>
}
