/*
 * Writes a screencast entry's preview file through the inherited copy and names the entry after
 * that preview.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.test.assist.desktop.model.capturing.video.journaling.ScreencastEntryData
import com.jetbrains.test.processing.journaling.JournalEntry

import java.io.OutputStream

class ScreencastEntryWriter : FileEntryWriter() {

  override fun getEntryName(entry: JournalEntry): String {
    // Relies on canWrite having confirmed a non-null preview; otherwise the !! throws.
    return (entry.data as ScreencastEntryData).preview!!.fileName
  }

  override fun canWrite(entry: JournalEntry): Boolean {
    val entryData = entry.data
    return entryData is ScreencastEntryData
        && entryData.preview != null
  }

  /**
   * With a null preview nothing is written.
   */
  override fun write(entry: JournalEntry, dataOut: OutputStream) {
    (entry.data as ScreencastEntryData).preview?.let { preview ->
      writeInternal(preview.sourcePath, dataOut)
    }
  }

}
