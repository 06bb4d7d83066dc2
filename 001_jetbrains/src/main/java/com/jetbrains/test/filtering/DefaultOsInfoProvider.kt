/*
 * Reports the JVM os.name lowercased with spaces removed, so "Mac OS X" becomes "macosx".
 */
package com.jetbrains.test.filtering

import com.jetbrains.environment.OsInfoProvider
import java.util.Locale

object DefaultOsInfoProvider : OsInfoProvider {
    override val osName = System.getProperty("os.name")
        .toLowerCase(Locale.ENGLISH)
        .replace(" ", "")
}
