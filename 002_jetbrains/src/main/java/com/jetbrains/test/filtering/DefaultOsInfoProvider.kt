/*
 * Supplies the JVM os.name property, lowercased with English locale rules and stripped of spaces.
 */
package com.jetbrains.test.filtering

import com.jetbrains.environment.OsInfoProvider
import java.util.Locale

internal object DefaultOsInfoProvider : OsInfoProvider {
  override val osName: String = System.getProperty("os.name").lowercase(Locale.ENGLISH).replace(" ", "")
}
