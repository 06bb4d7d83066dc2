/*
 * Creates uniquely named temporary directories and files under a working directory and a name
 * prefix that each subclass supplies. Each directory request makes a fresh random directory there,
 * then optionally a sanitized named child inside it. Each file request puts a random file into a
 * fresh directory.
 */
package com.jetbrains.assist.model.persistence

import java.nio.file.Files
import java.nio.file.FileSystemException
import java.nio.file.Path

import org.apache.log4j.Logger

abstract class AbstractFileNameProvider : FileNameProvider {
  protected companion object {
    private val LOGGER = Logger.getLogger(AbstractFileNameProvider::class.java)

    const val DEFAULT_PREFIX = "t-ide-"

    private fun toSuffix(extension: String?): String {
      if (extension == null) return ""
      return ".$extension"
    }
  }

  protected abstract val workingDir: Path

  protected abstract val directoryPrefix: String

  /**
   * Generates temporary filename in prepared temporary directory.
   * FileName =~ $prefix$random$extension
   * Directory =~ $prefix$tmpdirectory
   */
  final override fun newTemporaryFile(extension: String?): Path =
    Files.createTempFile(newTemporaryDirectory(), DEFAULT_PREFIX, toSuffix(extension))

  /**
   * Generates temporary directory in prepared temporary directory.
   * Name =~ $name.$extension inside $prefix$random
   */
  final override fun newTemporaryDirectory(name: String?, extension: String?): Path {
    val tempDirectory = Files.createTempDirectory(workingDir, directoryPrefix)
    if (name.isNullOrBlank() && extension.isNullOrBlank()) return tempDirectory
    // Every non-word character becomes an underscore, so "my file" gives "my_file"; a blank name
    // with extension "x" gives "unnamed.x".
    var directoryName = if (name.isNullOrBlank()) "unnamed" else name.replace("[^\\w]".toRegex(), "_")

    return try {
      if (extension.isNullOrBlank())
        Files.createDirectory(tempDirectory.resolve(directoryName))
      else
        Files.createDirectory(tempDirectory.resolve("$directoryName.$extension"))
    } catch (e: FileSystemException) {
      // If the child cannot be created, the error is logged and the bare random directory is
      // returned.
      LOGGER.error(e.message, e)
      tempDirectory
    }
  }
}
