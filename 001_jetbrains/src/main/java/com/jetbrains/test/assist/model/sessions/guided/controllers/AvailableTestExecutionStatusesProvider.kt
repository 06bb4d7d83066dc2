package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

/** The statuses a tester may give a test. */
interface AvailableTestExecutionStatusesProvider {
    val availableStatuses: List<TestExecutionStatus>
}

/** The statuses every bundle may use: passed, failed and skipped. */
class PredefinedTestExecutionStatusesProvider : AvailableTestExecutionStatusesProvider {
    override val availableStatuses = listOf(
        TestExecutionStatus("passed", "Passed"),
        TestExecutionStatus("failed", "Failed"),
        TestExecutionStatus("skipped", "Skipped")
    )
}
