/*
 * Wraps a Journal in an in-memory session report, passing that journal as both its readable view
 * and its modification service.
 */
@file:JvmName("InMemorySessionReportKt")

package com.jetbrains.test.assist.model.sessions.reports

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.test.assist.model.journaling.Journal

fun Journal.createInMemorySessionReport(sessionName: String, externalServiceConnection : ConnectionSettings? = null): IInMemorySessionReport = InMemorySessionReport(sessionName, this, this, externalServiceConnection)
