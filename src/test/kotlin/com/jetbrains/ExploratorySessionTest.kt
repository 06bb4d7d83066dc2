/*
 * Checks an exploratory session. It starts with a blank name and its own journal, not shared with
 * another session. Entries are journaled in order. Finishing completes it only once: a second
 * finishSession calls no hook again, and the other session stays incomplete.
 */
package com.jetbrains

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.test.assist.model.sessions.exploratory.ExploratoryTestSessionConrtoller
import com.jetbrains.test.processing.journaling.MessageEntryData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExploratorySessionTest {

    /**
     * Exploration records the start and finish hooks, so the test can count how often each one
     * runs.
     */
    private class Exploration : ExploratoryTestSessionConrtoller(LifetimeDefinition().lifetime) {
        val calls = mutableListOf<String>()
        override fun onStarted() { calls += "started" }
        override fun onFinished() { calls += "finished" }
    }

    @Test
    fun `an exploratory session journals into its own journal and completes once when finished`() {
        val session = Exploration()
        val other = Exploration()
        assertEquals("", session.sessionName.value)
        assertNotSame(other.journal, session.journal)

        session.startSession()
        session.journalData(MessageEntryData("first"))
        session.journalData(MessageEntryData("second"))
        assertEquals(listOf(MessageEntryData("first"), MessageEntryData("second")), session.journal.entries.map { it.data })
        assertTrue(other.journal.entries.isEmpty())
        assertFalse(session.isCompleted.value)

        session.finishSession()
        // The repeated call must leave "finished" recorded once.
        session.finishSession()
        assertTrue(session.isCompleted.value)
        assertFalse(other.isCompleted.value)
        assertEquals(listOf("started", "finished"), session.calls)
    }
}
