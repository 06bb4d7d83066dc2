/*
 * Expands a persisted session report into a target directory, creating that directory if needed,
 * whether the report is stored as a directory or as a zip archive.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.io.Utils
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport

import java.nio.file.Files
import java.nio.file.Path

class FileSystemSessionReportWriter : SynchronousSessionReportWriter {

  override fun write(source: PersistentSessionReport, target: Path) {
    if (!Files.isDirectory(target)) {
      Files.createDirectories(target)
    }

    val sourcePath = source.source
    if (Files.isDirectory(sourcePath)) {
      Utils.copyRecursively(sourcePath, target)
    }
    else {
      // The archive is opened as a zip file system and closed by use; with zero or several roots
      // nothing is copied.
      Utils.newZipFileSystem(sourcePath).use { fileSystem ->
        fileSystem.rootDirectories.singleOrNull()
          ?.let { root -> Utils.copyRecursively(root, target) }
      }
    }
  }

}
