// Stand-in for the host platform's operating system information: only what this project calls.
package com.intellij.openapi.util

import java.util.Locale

object SystemInfo {
    private val osName = System.getProperty("os.name").lowercase(Locale.ENGLISH)

    val isWindows: Boolean = osName.startsWith("windows")
    val isMac: Boolean = osName.startsWith("mac")
}
