package com.jetbrains.test.assist.model.sessions.reports

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.test.assist.model.journaling.JournalModificationService
import com.jetbrains.test.assist.model.journaling.JournalView

/** What a session leaves: its name, its journal, whether it was completed, the service it reports to. */
interface SessionReport {
    val sessionName: String
    val journal: JournalView
    val isCompleted: IPropertyView<Boolean>
    val externalServiceConnection: ConnectionSettings?
}

/** The report of a running session. */
interface IInMemorySessionReport : SessionReport {
    /** Fired by [complete], before the report turns completed, with the service to edit the journal. */
    val onCompletionRequested: ISource<JournalModificationService>

    fun complete()
}
