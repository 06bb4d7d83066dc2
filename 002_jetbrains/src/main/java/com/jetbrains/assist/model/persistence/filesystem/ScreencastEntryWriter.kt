/*
 * Writes a screencast entry's preview file rather than the screencast itself. It reuses
 * FileEntryWriter.writeInternal with the preview's source path and names the entry after the
 * preview's file name.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.test.assist.desktop.model.capturing.video.journaling.ScreencastEntryData
import com.jetbrains.test.processing.journaling.JournalEntry

import java.io.IOException
import java.io.OutputStream

class ScreencastEntryWriter : FileEntryWriter() {
    override fun getEntryName(entry: JournalEntry): String {
        val entryData = entry.data as ScreencastEntryData
        // The !! relies on canWrite having rejected a null preview; called without that check, a
        // null preview throws here.
        return entryData.preview!!.fileName
    }

    override fun canWrite(entry: JournalEntry): Boolean = entry.data.let { it is ScreencastEntryData && it.preview != null }

    @Throws(IOException::class)
    override fun write(entry: JournalEntry, dataOut: OutputStream) {
        val entryData = entry.data as ScreencastEntryData
        // A null preview writes nothing instead of failing.
        entryData.preview?.let { preview ->
            writeInternal(preview.sourcePath, dataOut)
        }
    }
}
