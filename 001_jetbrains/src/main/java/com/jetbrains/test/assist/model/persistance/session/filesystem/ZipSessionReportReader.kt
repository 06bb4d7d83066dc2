/*
 * Opens the file as a zip file system, reads the report from its root, and closes the file system
 * once the report is built.
 */
package com.jetbrains.test.assist.model.persistance.session.filesystem

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.ProviderNotFoundException

/** Reads a zipped session report (a `*.report` file). */
class ZipSessionReportReader(private val mapper: ObjectMapper) {
    @Throws(IOException::class)
    fun read(path: Path): PersistentSessionReport {
        val fileSystem = try {
            FileSystems.newFileSystem(path)
        } catch (e: ProviderNotFoundException) {
            // A file no provider can open surfaces as IOException, the same kind the other readers
            // throw.
            throw IOException("\"$path\" is not a zip file", e)
        }
        return fileSystem.use { mapper.readSessionReport(path, it.getPath("/")) }
    }
}
