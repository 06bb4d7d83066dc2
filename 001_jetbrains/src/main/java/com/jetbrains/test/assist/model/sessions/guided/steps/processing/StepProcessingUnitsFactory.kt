package com.jetbrains.test.assist.model.sessions.guided.steps.processing

import com.jetbrains.test.steps.processing.StepProcessingUnit

/**
 * Creates the step processing units for one test execution.
 */
interface StepProcessingUnitsFactory {
    fun createStepProcessingUnits(): List<StepProcessingUnit>
}
