package com.jetbrains.test.assist.model.sessions

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.test.processing.journaling.JournalEntryData

/** A testing session: started, journaled while it runs, then finished. */
interface SessionController {
    val isCompleted: IPropertyView<Boolean>

    fun startSession()

    /** Completes the session; later calls do nothing. */
    fun finishSession()

    fun journalData(journalEntryData: JournalEntryData)
}
