/*
 * Contract for a step unit whose enter returns a ProcessingContinuation to its caller, paired with
 * an exit for the same step.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.processing

import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.test.steps.processing.ProcessingContinuation
import com.jetbrains.test.steps.processing.StepProcessingUnit
import com.jetbrains.tests.specification.steps.TestCaseStep

interface PrimaryStepProcessingUnit : StepProcessingUnit {
    /**
     * Implementers that do not override this all report 0.
     */
    val priority: Int get() = 0
    suspend fun enter(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter): ProcessingContinuation
    suspend fun exit(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter)
}
