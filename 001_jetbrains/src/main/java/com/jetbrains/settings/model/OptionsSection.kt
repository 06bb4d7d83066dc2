/*
 * A section of options, shown with an icon and a title.
 */
package com.jetbrains.settings.model

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon

interface OptionsSection {
	
	val icon: FontAwesomeIcon
	val title: String
}
