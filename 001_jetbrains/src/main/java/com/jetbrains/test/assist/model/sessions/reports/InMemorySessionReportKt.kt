/*
 * Builds an in-memory session report from a journal, passing the same Journal as both its
 * read-only view and its modification service, so completion handlers edit this journal.
 */
@file:JvmName("InMemorySessionReportKt")

package com.jetbrains.test.assist.model.sessions.reports

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.test.assist.model.journaling.Journal
import com.jetbrains.test.assist.model.journaling.JournalModificationService
import com.jetbrains.test.assist.model.journaling.JournalView

fun Journal.createInMemorySessionReport(
    sessionName: String,
    externalServiceConnection: ConnectionSettings? = null
): IInMemorySessionReport {
    return InMemorySessionReport(sessionName, this, this, externalServiceConnection)
}
