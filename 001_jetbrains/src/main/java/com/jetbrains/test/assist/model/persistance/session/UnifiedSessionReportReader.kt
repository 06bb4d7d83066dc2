/*
 * Chooses a reader by what the path is on disk: a directory goes to the folder reader and a
 * regular file to the zip reader.
 */
package com.jetbrains.test.assist.model.persistance.session

import com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport
import com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/** Reads a session report from a folder or from a zip file, whichever [read] is given. */
class UnifiedSessionReportReader(
    private val fileSystemReader: FileSystemSessionReportReader,
    private val zipReader: ZipSessionReportReader
) {
    /**
     * A missing path, or one that is neither a directory nor a regular file, throws IOException.
     * Both checks follow symbolic links, so a link to a folder is read as a folder.
     */
    @Throws(IOException::class)
    fun read(path: Path): PersistentSessionReport = when {
        Files.isDirectory(path) -> fileSystemReader.read(path)
        Files.isRegularFile(path) -> zipReader.read(path)
        else -> throw IOException("\"$path\" is neither a session report folder nor a file")
    }
}
