/*
 * Extends the provider view with adding an option field to a section.
 */
package com.jetbrains.settings.model

interface OptionsRegistry : OptionsProvider {
	
	fun register(section : OptionsSection, optionFieldDescriptor : OptionFieldDescriptor)
}
