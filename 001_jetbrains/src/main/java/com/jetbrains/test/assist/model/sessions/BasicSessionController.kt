/*
 * Keeps the completed flag that lets a session finish once, and adds journaled data to the journal
 * with no test or step mark.
 */
package com.jetbrains.test.assist.model.sessions

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.model.journaling.Journal
import com.jetbrains.test.processing.journaling.JournalEntryData

/**
 * A session journaling into [journal]: [startSession] calls [onStarted]; [finishSession] marks the
 * session completed, then calls [onFinished].
 */
abstract class BasicSessionController(
    val lifetime: Lifetime,
    sessionName: String,
    journalModel: Journal
) : SessionController {
    open val sessionName: IProperty<String> = sessionName.reactive()
    val journal: Journal = journalModel

    private val completed = false.reactive()
    override val isCompleted: IPropertyView<Boolean> get() = completed

    /**
     * Has no guard, so every call runs onStarted again.
     */
    override fun startSession() = onStarted()

    override fun finishSession() {
        // A second call returns here, so onFinished runs at most once.
        if (completed.value) return
        // The flag is set before onFinished, so observers of isCompleted see completion before the
        // hook runs.
        completed.value = true
        onFinished()
    }

    override fun journalData(journalEntryData: JournalEntryData) {
        journal.add(journalEntryData)
    }

    protected open fun onStarted() {}

    protected open fun onFinished() {}
}
