/*
 * Fixed set of option sections, each pairing a Font Awesome icon with a display title.
 */
package com.jetbrains.settings.model

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon

enum class DefaultOptionsSection(override val icon : FontAwesomeIcon,
																											 override val title : String) : OptionsSection {
	User(FontAwesomeIcon.USER, "User"),
	General(FontAwesomeIcon.GLOBE, "General"),
	Servers(FontAwesomeIcon.SERVER, "Servers")
}
