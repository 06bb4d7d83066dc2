/*
 * Unpacks a persistent session report into a plain directory at target, creating target first if
 * it is absent. A directory source is copied recursively into target. Any other source is opened
 * through Utils.newZipFileSystem, and its root is copied into target.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.io.Utils
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

import kotlin.collections.singleOrNull

internal class FileSystemSessionReportWriter : SynchronousSessionReportWriter {
    @Throws(IOException::class)
    override fun write(source: PersistentSessionReport, target: Path) {
        if (!Files.isDirectory(target)) Files.createDirectories(target)
        source.source.let {
            if (Files.isDirectory(it)) {
                Utils.copyRecursively(it, target)
            } else {
                // If the opened file system exposes no root directory or more than one,
                // singleOrNull yields null and nothing is copied.
                Utils.newZipFileSystem(it).use { fileSystem ->
                    fileSystem.rootDirectories.singleOrNull()?.let { rootDirectory ->
                        Utils.copyRecursively(rootDirectory, target)
                    }
                }
            }
        }
    }
}
