package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.test.processing.journaling.JournalEntry
import java.io.IOException
import java.io.OutputStream

/**
 * Representation of an object that writes binary data.
 */
interface EntryWriter {
  /**
   * Returns the name under which the entry's data is written.
   * @param entry The journal entry whose data is written.
   */
  fun getEntryName(entry: JournalEntry): String

  /**
   * Returns whether this writer can write the specified journal entry.
   */
  fun canWrite(entry: JournalEntry): Boolean

  /**
   * Writes the specified entry to the stream.
   */
  @Throws(IOException::class)
  fun write(entry: JournalEntry, dataOut: OutputStream)
}
