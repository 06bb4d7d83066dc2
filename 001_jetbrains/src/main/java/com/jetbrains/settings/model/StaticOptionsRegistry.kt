/*
 * Process-wide singleton keeping option fields per section, and registeredOptions returns the live
 * map, not a copy.
 */
package com.jetbrains.settings.model

object StaticOptionsRegistry : OptionsRegistry {
	
	private val options = mutableMapOf<OptionsSection, MutableSet<OptionFieldDescriptor>>()
	
	override val registeredOptions: Map<OptionsSection, Set<OptionFieldDescriptor>>
		get() = options
	
	override fun register(section: OptionsSection, optionFieldDescriptor: OptionFieldDescriptor) {
		// Creates the section's set on first use, and equal descriptors are stored once.
		options.getOrPut(section, { mutableSetOf() }).add(optionFieldDescriptor)
	}
}
