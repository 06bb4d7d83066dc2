package com.jetbrains.test.steps.processing

import com.jetbrains.tests.specification.steps.TestCaseStep

/**
 * A unit taking part in the processing of the test case steps it accepts.
 */
interface StepProcessingUnit {
    fun isAcceptable(step: TestCaseStep): Boolean
}
