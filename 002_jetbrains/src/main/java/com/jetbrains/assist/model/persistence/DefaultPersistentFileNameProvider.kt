/*
 * Places every temporary file and directory it creates under a work folder in the user's home
 * directory.
 */
package com.jetbrains.assist.model.persistence

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

class DefaultPersistentFileNameProvider(private val dotApplicationName: String) : AbstractFileNameProvider(),
        PersistentFileNameProvider {

    override val workingDir: Path

    init {
        val userHome = System.getProperty("user.home", ".")
        // For example, home /home/u with ".app" gives /home/u/.app/work, created along with any
        // missing parents during construction.
        val tempPath = Paths.get(userHome).resolve(dotApplicationName).resolve("work").toAbsolutePath()

        workingDir = Files.createDirectories(tempPath)
    }

    override val directoryPrefix = DEFAULT_PREFIX
}
