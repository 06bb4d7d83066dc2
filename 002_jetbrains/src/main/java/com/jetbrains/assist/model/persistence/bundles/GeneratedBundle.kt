/*
 * Bundle variant that must be given a status provider and can carry optional connection settings,
 * which default to null.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider

/**
 * Name, suites and plans default to empty values.
 */
class GeneratedBundle(
    override val name: String = "",
    override val suites: Collection<TestSuite> = emptyList(),
    override val plans: Collection<TestPlan> = emptyList(),
    override val statusProvider: AvailableTestExecutionStatusesProvider,
    val connection: ConnectionSettings? = null
) : Bundle
