/*
 * Packs a persistent session report into a single archive at target. A directory source is copied
 * into the root of a zip file system created at target. Any other source is copied byte for byte,
 * replacing target and keeping its file attributes.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.io.Utils
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

import kotlin.collections.singleOrNull

class ZipSessionReportWriter : SynchronousSessionReportWriter {
    @Throws(IOException::class)
    override fun write(source: PersistentSessionReport, target: Path) {
        source.source.let {
            if (Files.isDirectory(it)) {
                // Removes any earlier file at target before the zip file system is opened there.
                Files.deleteIfExists(target)
                Utils.newZipFileSystem(target).use { fileSystem ->
                    fileSystem.rootDirectories.singleOrNull()?.let { rootDirectory ->
                        Utils.copyRecursively(it, rootDirectory)
                    }
                }
            } else {
                // REPLACE_EXISTING makes an existing target be overwritten rather than raising
                // FileAlreadyExistsException.
                Files.copy(it, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING)
            }
        }
    }
}
