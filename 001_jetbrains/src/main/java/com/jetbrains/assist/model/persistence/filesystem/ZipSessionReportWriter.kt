/*
 * Stores a persisted session report as a zip archive at target, packing a directory source or
 * copying an existing archive as it is.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.io.Utils
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

class ZipSessionReportWriter : SynchronousSessionReportWriter {

  override fun write(source: PersistentSessionReport, target: Path) {
    val sourcePath = source.source
    if (Files.isDirectory(sourcePath)) {
      Files.deleteIfExists(target)

      Utils.newZipFileSystem(target).use { fileSystem ->
        fileSystem.rootDirectories.singleOrNull()
          ?.let { root -> Utils.copyRecursively(sourcePath, root) }
      }
    }
    else {
      // REPLACE_EXISTING overwrites any file at target, and COPY_ATTRIBUTES keeps attributes such
      // as timestamps where supported.
      Files.copy(sourcePath, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING)
    }
  }

}
