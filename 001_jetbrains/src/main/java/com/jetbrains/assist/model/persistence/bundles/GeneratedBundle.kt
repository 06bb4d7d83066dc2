/*
 * A Bundle whose status provider must always be supplied, unlike CompiledBundle, and which may
 * carry ConnectionSettings, null by default; name, suites and plans default to empty.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestSuite

class GeneratedBundle(
    override val name: String = "",
    override val suites: Collection<TestSuite> = emptyList(),
    override val plans: Collection<TestPlan> = emptyList(),
    override val statusProvider: AvailableTestExecutionStatusesProvider,
    val connection: ConnectionSettings? = null
) : Bundle
