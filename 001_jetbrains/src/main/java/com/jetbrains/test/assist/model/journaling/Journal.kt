package com.jetbrains.test.assist.model.journaling

import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.test.processing.journaling.JournalEntry
import com.jetbrains.test.processing.journaling.JournalEntryData
import com.jetbrains.time.Timer

interface JournalView {
    /** The entries in the order they were added. */
    val entries: IViewableList<JournalEntry>
}

interface JournalModificationService {
    /** Adds an entry holding [data], written for the test [testId] and its [step] when given. */
    fun add(data: JournalEntryData, testId: String? = null, step: String? = null): JournalEntry

    /** Removes the entry with [entryId]; false when there is none. */
    fun remove(entryId: Long): Boolean
}

/** The journal of a session: entries get ids 1, 2, 3... and the time of [timer]. */
class Journal(private val timer: Timer = Timer()) : JournalView, JournalModificationService {
    private val mutableEntries = ViewableList<JournalEntry>()
    override val entries: IViewableList<JournalEntry> get() = mutableEntries
    private var lastId = 0L

    @Synchronized
    override fun add(data: JournalEntryData, testId: String?, step: String?): JournalEntry =
        JournalEntry(++lastId, timer.now(), testId, step, data).also { mutableEntries.add(it) }

    @Synchronized
    override fun remove(entryId: Long): Boolean {
        val index = mutableEntries.indexOfFirst { it.id == entryId }
        if (index >= 0) mutableEntries.removeAt(index)
        return index >= 0
    }
}
