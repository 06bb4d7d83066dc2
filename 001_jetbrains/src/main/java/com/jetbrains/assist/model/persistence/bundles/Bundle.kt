/*
 * Defines a named bundle of test suites, inherited from TestSuiteContainer, plus test plans and a
 * provider of available execution statuses; BUNDLE_EXTENSION holds the extension string.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestSuiteContainer

interface Bundle : TestSuiteContainer {
    val name: String
    val plans: Collection<TestPlan>
    val statusProvider: AvailableTestExecutionStatusesProvider

    companion object {
        const val BUNDLE_EXTENSION = "bundle"
    }
}
