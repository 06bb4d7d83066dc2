/*
 * Copies the file that a journal entry's FileEntryData points to into a caller's stream and names
 * the entry after that file. getEntryName and write cast without checking, so callers must pass
 * canWrite first.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.journaling.getFileName
import com.jetbrains.test.assist.model.journaling.getSourcePath
import com.jetbrains.test.processing.journaling.JournalEntry

import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Paths

import org.apache.log4j.Logger

open class FileEntryWriter : EntryWriter {

  companion object {
    private val LOGGER = Logger.getLogger(FileEntryWriter::class.java)
  }

  override fun getEntryName(entry: JournalEntry): String {
    return (entry.data as FileEntryData).getFileName()
  }

  override fun canWrite(entry: JournalEntry): Boolean {
    return entry.data is FileEntryData
  }

  override fun write(entry: JournalEntry, dataOut: OutputStream) {
    writeInternal((entry.data as FileEntryData).getSourcePath(), dataOut)
  }

  protected fun writeInternal(sourcePath: String, dataOut: OutputStream) {
    // Relative paths resolve against the working directory and dot segments are removed, so the
    // warning shows the path actually opened.
    val canonicalDataPath = Paths.get(sourcePath).toAbsolutePath().normalize()

    try {
      Files.newInputStream(canonicalDataPath).use { dataIn ->
        dataIn.buffered(DEFAULT_BUFFER_SIZE).copyTo(dataOut)
      }
    }
    catch (nsfe: NoSuchFileException) {
      // A missing file is only logged: nothing is written to dataOut, while other I/O errors still
      // propagate.
      LOGGER.warn("Failed to copy \"${canonicalDataPath}\": the file doesn't exist")
    }
  }

}
