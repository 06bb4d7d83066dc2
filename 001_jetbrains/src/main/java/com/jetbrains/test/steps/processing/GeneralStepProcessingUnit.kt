package com.jetbrains.test.steps.processing

import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.tests.specification.steps.TestCaseStep

/**
 * A unit that is entered and exited around an accepted step without deciding how processing goes on.
 */
interface GeneralStepProcessingUnit : StepProcessingUnit {
    suspend fun enter(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter)
    suspend fun exit(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter)
}
