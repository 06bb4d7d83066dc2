/*
 * Wraps a test case step with an observable processing status that starts as NotExecuted.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.indexing

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.reactive.reactive
import com.jetbrains.tests.specification.steps.TestCaseStep

class TestSessionStep(
    val testCaseStep: TestCaseStep,
    val processingStatus: IProperty<StepProcessingStatus> = reactive(StepProcessingStatus.NotExecuted)
)
