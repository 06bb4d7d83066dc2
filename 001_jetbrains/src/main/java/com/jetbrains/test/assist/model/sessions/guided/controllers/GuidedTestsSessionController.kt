/*
 * Contract for a session that runs guided tests. It holds an editable session name, an in-memory
 * live report, an optional persistent report and a timer.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport
import com.jetbrains.test.assist.model.sessions.SessionController
import com.jetbrains.test.assist.model.sessions.reports.IInMemorySessionReport
import com.jetbrains.time.Timer

interface GuidedTestsSessionController :  SessionController {
    val sessionName: IProperty<String>

    /**
     * Optional property that may hold no value, so readers must handle the case with no current
     * test.
     */
    val currentTestSession: IOptProperty<GuidedTestController>
    val liveSessionReport: IInMemorySessionReport
    val persistentSessionReport: IOptProperty<PersistentSessionReport>

    fun startNextTest():Boolean
    val timer: Timer

}
