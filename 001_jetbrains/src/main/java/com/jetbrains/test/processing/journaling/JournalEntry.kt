package com.jetbrains.test.processing.journaling

/**
 * One record of a journal: its [id] (unique and growing within its journal), the [time] it was
 * written (milliseconds since the epoch), the test ([testId]) and [step] (title) it was written
 * for, when any, and its [data].
 */
data class JournalEntry(
    val id: Long,
    val time: Long,
    val testId: String?,
    val step: String?,
    val data: JournalEntryData
)

/** What a journal entry holds: a message, a file, a status... */
interface JournalEntryData

/** A line of text in the journal. */
data class MessageEntryData(val message: String) : JournalEntryData
