/*
 * Defines a named test bundle that extends TestSuiteContainer with test plans and a status
 * provider, plus a shared constant for the bundle file extension.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestSuiteContainer
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider

interface Bundle : TestSuiteContainer {
    val name: String
    val plans: Collection<TestPlan>
    val statusProvider: AvailableTestExecutionStatusesProvider

    companion object {
        const val BUNDLE_EXTENSION = "bundle"
    }
}
