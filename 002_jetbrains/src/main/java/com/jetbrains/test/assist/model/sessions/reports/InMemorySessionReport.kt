/*
 * Keeps a session report in memory and announces its completion. Calling complete fires
 * onCompletionRequested with the journal modification service, so subscribers can edit the
 * journal. Only after that does it set isCompleted to true, so the flag changes once the signal
 * handlers have run.
 */
package com.jetbrains.test.assist.model.sessions.reports

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.model.journaling.JournalModificationService
import com.jetbrains.test.assist.model.journaling.JournalView

/**
 * Session report that is kept in memory only.
 */
class InMemorySessionReport(
        override val sessionName: String,
        override val journal: JournalView,
        private val modificationService: JournalModificationService,
        override val externalServiceConnection: ConnectionSettings? = null
) : IInMemorySessionReport {

    private val _onCompletionRequested: Signal<JournalModificationService> = Signal()
    override val onCompletionRequested: ISource<JournalModificationService> get() = _onCompletionRequested

    private val _isCompleted: IProperty<Boolean> = reactive(false)
    override val isCompleted: IPropertyView<Boolean> get() = _isCompleted

    /**
     * Each call fires the signal again, because nothing checks isCompleted before firing.
     */
    override fun complete() {
        _onCompletionRequested.fire(modificationService)
        _isCompleted.value = true
    }
}
