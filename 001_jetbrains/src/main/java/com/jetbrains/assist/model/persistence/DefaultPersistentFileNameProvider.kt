/*
 * Keeps work in <home>/<dotApplicationName>/work, created with any missing parents at
 * construction, falling back to the current directory when user.home is unset.
 */
package com.jetbrains.assist.model.persistence

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

class DefaultPersistentFileNameProvider(private val dotApplicationName: String) : AbstractFileNameProvider(), PersistentFileNameProvider {
  override val workingDir: Path =
      Files.createDirectories(
          Paths.get(System.getProperty("user.home") ?: ".")
              .resolve(dotApplicationName)
              .resolve("work")
              .toAbsolutePath())

  override val directoryPrefix: String = DEFAULT_PREFIX
}
