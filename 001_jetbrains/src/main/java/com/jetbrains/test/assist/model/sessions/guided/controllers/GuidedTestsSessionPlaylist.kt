/*
 * Adds a playlist to the guided session, splitting tests into completed, active and remaining
 * lists. Only the remaining list can be changed here. Callers can start a test, switch focus
 * between tests or check which test has focus.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IViewableList

interface GuidedTestsSessionPlaylist : GuidedTestsSessionController {


    val completedTests: IViewableList<GuidedTestController>
    val activeTests: IViewableList<GuidedTestController>
    val remainingTests: IMutableViewableList<GuidedTestController>

    fun isOnFocus(controller: GuidedTestController):Boolean
    fun switchToActiveTest(controller: GuidedTestController)
    fun start(controller: GuidedTestController)

}
