/*
 * Copies a journaled file's bytes into an output stream and names the entry after that file. It
 * handles only journal entries whose data is FileEntryData. Callers should check canWrite first,
 * because getEntryName and write cast without checking and would otherwise throw
 * ClassCastException. write resolves the source path and hands it to writeInternal, which
 * subclasses reuse with their own path.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.journaling.getFileName
import com.jetbrains.test.assist.model.journaling.getSourcePath
import com.jetbrains.test.processing.journaling.JournalEntry

import java.io.IOException
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Paths

import org.apache.log4j.Logger

open class FileEntryWriter : EntryWriter {
    private companion object {
        @Deprecated("")
        private val LOGGER = Logger.getLogger(FileEntryWriter::class.java)
    }

    override fun getEntryName(entry: JournalEntry): String = getFileName(entry.data as FileEntryData)

    override fun canWrite(entry: JournalEntry): Boolean = entry.data is FileEntryData

    @Throws(IOException::class)
    override fun write(entry: JournalEntry, dataOut: OutputStream) {
        return writeInternal(getSourcePath(entry.data as FileEntryData), dataOut)
    }

    @Throws(IOException::class)
    protected fun writeInternal(sourcePath: String, dataOut: OutputStream) {
        // Resolves a relative path against the working directory and drops "." and ".." segments
        // before opening.
        val canonicalDataPath = Paths.get(sourcePath).toAbsolutePath().normalize()
        try {
            // use closes only the input stream; dataOut stays open and remains the caller's to
            // close.
            Files.newInputStream(canonicalDataPath).buffered().use { inputStream ->
                inputStream.copyTo(dataOut)
            }
        }
        catch (e: NoSuchFileException) {
            // Only a missing source file is tolerated, leaving dataOut unchanged; any other
            // IOException propagates to the caller.
            LOGGER.warn("Failed to copy \"$canonicalDataPath\": the file doesn't exist")
        }
    }
}
