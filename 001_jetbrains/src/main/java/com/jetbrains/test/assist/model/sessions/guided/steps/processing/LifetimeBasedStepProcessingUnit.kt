/*
 * Ties each entered test step to a lifetime nested under the root lifetime, so subclasses can
 * start work on enter and have it torn down when exit terminates that lifetime. Subclasses only
 * choose which steps they take and what to start.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.processing

import com.jetbrains.collections.identityMapOf
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.test.steps.processing.GeneralStepProcessingUnit
import com.jetbrains.tests.specification.steps.TestCaseStep

abstract class LifetimeBasedStepProcessingUnit(private val rootLifetime: Lifetime) : GeneralStepProcessingUnit {

    // Nested lifetime per entered step, terminated when the step is exited
    private val visitedSteps = identityMapOf<TestCaseStep, LifetimeDefinition>()

    /**
     * A step already in the map is accepted even if canStartProcessing would now reject it.
     */
    override fun isAcceptable(step: TestCaseStep): Boolean = visitedSteps.containsKey(step) || canStartProcessing(step)

    final override suspend fun enter(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) {
        // The lifetime exists before startProcessing runs, so the subclass can register cleanup on
        // it.
        val lifetime = rootLifetime.createNested()
        visitedSteps[step] = lifetime
        startProcessing(lifetime, step, journalWriter)
    }

    final override suspend fun exit(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) {
        // A step that was never entered has no entry, so exit does nothing for it.
        visitedSteps[step]?.terminate(true)
    }

    abstract fun canStartProcessing(step: TestCaseStep): Boolean
    abstract suspend fun startProcessing(lifetime: Lifetime, step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter)
}
