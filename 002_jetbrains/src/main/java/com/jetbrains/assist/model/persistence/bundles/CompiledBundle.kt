/*
 * Bundle built by BundleLoader from a jar: it holds suites, plans and step processing units, which
 * the Bundle interface does not expose.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import com.jetbrains.test.steps.processing.StepProcessingUnit
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider

/**
 * Every parameter has a default, so CompiledBundle() is an unnamed, empty bundle using
 * PredefinedTestExecutionStatusesProvider.
 */
class CompiledBundle(
    override val name: String = "",
    override val suites: Collection<TestSuite> = emptyList(),
    override val plans: Collection<TestPlan> = emptyList(),
    val processingUnits: List<StepProcessingUnit> = emptyList(),
    override val statusProvider: AvailableTestExecutionStatusesProvider = PredefinedTestExecutionStatusesProvider
) : Bundle
