/*
 * Reads a report folder in place, with the folder serving as both the report's source and the root
 * of its layout.
 */
package com.jetbrains.test.assist.model.persistance.session.filesystem

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.nio.file.Path

/** Reads a session report folder. */
class FileSystemSessionReportReader(private val mapper: ObjectMapper) {
    @Throws(IOException::class)
    fun read(path: Path): PersistentSessionReport = mapper.readSessionReport(path, path)
}
