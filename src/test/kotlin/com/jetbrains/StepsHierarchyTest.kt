/*
 * Checks that buildStepsHierarchy turns a nested TestCase into depth-first nodes with an index, a
 * depth and sub, next and parent links, and that a case without steps yields one placeholder node.
 * It then walks a navigator over the same hierarchy, checking each move's result, the published
 * current step, and the has-sub, has-next and has-parent flags after each move.
 */
package com.jetbrains

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.TestSessionStep
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.buildStepsHierarchy
import com.jetbrains.test.assist.model.sessions.guided.steps.navigation.getNavigator
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.steps.manual.act
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StepsHierarchyTest {
    /** A(A1(A1a), A2), B(empty container), C(C1(C1a)), D: sub-steps, an empty container, and a climb of two levels at once. */
    private val testCase = TestCase("Nested").apply {
        act("A") { act("A1") { act("A1a") }; act("A2") }
        act("B")
        act("C") { act("C1") { act("C1a") } }
        act("D")
    }

    @Test
    fun `nested steps get their depth-first index and depth, and a test without steps gets one placeholder`() {
        // The lambda maps each test step to the node's value; here the node value is the title.
        val hierarchy = testCase.buildStepsHierarchy { it.title }
        // Each entry reads title, index, depth. The index counts in depth-first pre-order, so A2
        // is 3 after A1a, and depth counts nesting levels.
        val expected = listOf("A 0 0", "A1 1 1", "A1a 2 2", "A2 3 1", "B 4 0", "C 5 0", "C1 6 1", "C1a 7 2", "D 8 0")
        assertEquals(expected, hierarchy.nodes.map { "${it.value} ${it.index} ${it.depth}" })
        assertEquals(expected.map { it.substringBefore(' ') }, hierarchy.toList())
        assertEquals(9, hierarchy.count)
        val nodes = hierarchy.nodes.associateBy { it.value }
        assertSame(nodes["A"], nodes["A2"]!!.parent)
        // C's next link skips its sub-steps and goes straight to D.
        assertSame(nodes["D"], nodes["C"]!!.next)
        assertNull(nodes["B"]!!.sub)

        val empty = TestCase("Empty").buildStepsHierarchy { it.title }
        // The single placeholder step is titled "no steps" and has no links.
        assertEquals(listOf("no steps"), empty.toList())
        assertEquals(1, empty.count)
        val only = empty.nodes.single()
        assertEquals(listOf(0, 0), listOf(only.index, only.depth))
        assertTrue(only.sub == null && only.next == null && only.parent == null)
    }

    @Test
    fun `the navigator moves to sub, next and parent steps and keeps its flags current`() {
        val navigator = testCase.buildStepsHierarchy { TestSessionStep(it) }.getNavigator()
        val visited = mutableListOf<String>()
        navigator.currentStep.advise(Lifetime.Eternal) { visited += it.sessionStep.testCaseStep.title }
        // State is title, index and depth, then the sub, next and parent flags as 1 or 0. At the
        // start, A reads 110: it has a sub-step and a next step but no parent.
        fun state() = navigator.currentStep.value.let { "${it.sessionStep.testCaseStep.title} ${it.index} ${it.depth} " } +
            listOf(navigator.hasSubStep, navigator.hasNextStep, navigator.hasParentStep).joinToString("") { if (it.value) "1" else "0" }

        assertEquals("A 0 0 110", state())
        assertFalse(navigator.gotoParentStep())
        assertTrue(navigator.gotoSubStep())
        assertEquals("A1 1 1 111", state())
        assertTrue(navigator.gotoSubStep())
        assertEquals("A1a 2 2 001", state())
        // At a leaf with no next step both moves fail, and the state stays the same.
        assertFalse(navigator.gotoSubStep() || navigator.gotoNextStep())
        assertEquals("A1a 2 2 001", state())
        assertTrue(navigator.gotoParentStep() && navigator.gotoNextStep())
        assertEquals("A2 3 1 001", state())
        // From A2 the walk climbs to A, then moves next three times through B and C to D, where no
        // flag is set.
        assertTrue(navigator.gotoParentStep() && navigator.gotoNextStep() && navigator.gotoNextStep() && navigator.gotoNextStep())
        assertEquals("D 8 0 000", state())
        // Every move is published, including the returns through A1 and A on the way back up.
        assertEquals(listOf("A", "A1", "A1a", "A1", "A2", "A", "B", "C", "D"), visited)
    }
}
