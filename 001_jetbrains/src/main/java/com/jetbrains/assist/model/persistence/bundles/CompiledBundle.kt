/*
 * Holds a loaded bundle: its name, suites, plans and step processing units, each empty by default,
 * with a new PredefinedTestExecutionStatusesProvider as the status provider unless one is passed.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import com.jetbrains.test.steps.processing.StepProcessingUnit
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestSuite

/**
 * processingUnits is the only member here beyond the Bundle interface.
 */
class CompiledBundle(
    override val name: String = "",
    override val suites: Collection<TestSuite> = emptyList(),
    override val plans: Collection<TestPlan> = emptyList(),
    val processingUnits: List<StepProcessingUnit> = emptyList(),
    override val statusProvider: AvailableTestExecutionStatusesProvider = PredefinedTestExecutionStatusesProvider()
) : Bundle
