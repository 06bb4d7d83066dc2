/*
 * Wraps a named session journal as a report and turns a completion request into a signal plus a
 * reactive flag. The journal is exposed read-only, and the modification service reaches
 * subscribers only through the completion signal.
 */
package com.jetbrains.test.assist.model.sessions.reports

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.model.journaling.JournalModificationService
import com.jetbrains.test.assist.model.journaling.JournalView

open class InMemorySessionReport(
    final override val sessionName: String,
    final override val journal: JournalView,
    private val modificationService: JournalModificationService,
    final override val externalServiceConnection: ConnectionSettings? = null
) : IInMemorySessionReport {
    private val _onCompletionRequested = Signal<JournalModificationService>()
    override val onCompletionRequested: ISource<JournalModificationService>
        get() = _onCompletionRequested

    private val _isCompleted = reactive(false)
    final override val isCompleted: IPropertyView<Boolean>
        get() = _isCompleted

    /**
     * Fires the signal before setting the flag, so subscribers still see isCompleted as false
     * while editing the journal; repeated calls fire again.
     */
    final override fun complete() {
        _onCompletionRequested.fire(modificationService)
        _isCompleted.value = true
    }
}
