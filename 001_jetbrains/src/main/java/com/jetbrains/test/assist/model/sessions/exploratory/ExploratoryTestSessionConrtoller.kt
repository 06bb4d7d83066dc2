/*
 * Base class for exploratory sessions that hands its lifetime to BasicSessionController, with an
 * empty session name and a new Journal.
 */
package com.jetbrains.test.assist.model.sessions.exploratory

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.test.assist.model.journaling.Journal
import com.jetbrains.test.assist.model.sessions.BasicSessionController

abstract class ExploratoryTestSessionConrtoller(
    lifetime: Lifetime,
) : BasicSessionController(
    lifetime = lifetime,
    sessionName = "",
    journalModel = Journal()
) {
}
