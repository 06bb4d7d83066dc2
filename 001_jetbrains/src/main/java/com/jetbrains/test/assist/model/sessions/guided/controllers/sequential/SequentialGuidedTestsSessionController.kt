/*
 * Hands out a container's test cases strictly in order, building a fresh controller on each call
 * to getNextTest. A reactive index records the last test handed out. It starts at -1, so the first
 * call yields the test at index 0. No controller is kept after it is returned, and the index only
 * moves forward.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers.sequential

import com.jetbrains.assist.model.persistence.PersistentFileNameProvider
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.sessions.guided.controllers.GuidedTestController
import com.jetbrains.test.assist.model.sessions.guided.controllers.PersistentGuidedTestsSessionController
import com.jetbrains.test.assist.model.sessions.guided.controllers.SingleTestExecutionController
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.StepProcessingUnitsFactory
import com.jetbrains.tests.specification.TestCaseContainer
import com.jetbrains.time.Timer
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import com.jetbrains.util.concurrent.MainThreadDispatcher

/**
 * This controller performs sequential set of guided playlist session
 *  - tests are supposed to be executed one-by-one
 *  - on the next test start, previous test is no longer available in the session
 *  - every test gets its own [SingleTestExecutionController]
 */
class SequentialGuidedTestsSessionController(
    lifetime: Lifetime,
    testContainer: TestCaseContainer,
    sessionName: String = "",
    externalServiceConnection: ConnectionSettings? = null,

    private val dispatcher: MainThreadDispatcher,
    private val unitsFactory: StepProcessingUnitsFactory,
    persistentFileNameProvider: PersistentFileNameProvider,
    sessionReportBackgroundWriter: AsyncSessionReportWriter,
    unifiedSessionReportReader: UnifiedSessionReportReader,
    recentItemsService: RecentItemsService,
    mainThreadDispatcher: MainThreadDispatcher,
    ioDispatcher: BackgroundThreadDispatcher,
    timer: Timer = Timer(),
) : PersistentGuidedTestsSessionController(
    lifetime = lifetime,
    sessionName = sessionName,
    externalServiceConnection = externalServiceConnection,
    persistentFileNameProvider = persistentFileNameProvider,
    sessionReportBackgroundWriter = sessionReportBackgroundWriter,
    unifiedSessionReportReader = unifiedSessionReportReader,
    recentItemsService = recentItemsService,
    mainThreadDispatcher = mainThreadDispatcher,
    ioDispatcher = ioDispatcher,
    timer = timer,
) {
    /**
     * The test cases are copied into a list here, so index lookups work and the count stays fixed
     * for the session.
     */
    private val tests = testContainer.testCases.toList()

    /**
     * Same fallback title rule as above. For example, 2 tests gives "Set of 2 tests". This relies
     * on tests being initialized on the line above.
     */
    override val sessionName: IProperty<String> = if (sessionName.isEmpty()) {
        val fallbackTitle = "Set of ${tests.size} test" + (if (tests.size > 1) "s" else "")
        fallbackTitle.reactive()
    } else {
        sessionName.reactive()
    }

    /**
     * -1 means no test has been handed out yet.
     */
    private val currentTestIndex = (-1).reactive()

    /**
     * Each call builds a new controller, so asking twice for the same index gives two separate
     * objects. The index must lie in 0 until tests.size, or the list lookup throws
     * IndexOutOfBoundsException.
     */
    private fun getTestControllerByIndex(index: Int): GuidedTestController {
        val testCase = tests[index]
        return SingleTestExecutionController(
            testCase = testCase,

            journal = journal,
            onCompletionRequested = liveSessionReport.onCompletionRequested,

            dispatcher = dispatcher,
            processingUnitsFactory = unitsFactory
        )
    }

    /**
     * Trace with 2 tests: the calls return controllers for index 0 and then index 1, and every
     * call after that returns null while the index stays at 1. With an empty container, the first
     * call already returns null.
     */
    override fun getNextTest(): GuidedTestController? {
        val newIndex = currentTestIndex.value + 1
        if (newIndex >= tests.size) {
            return null
        }
        val testExecutionController = getTestControllerByIndex(newIndex)
        // The index advances only after construction succeeds, so a throwing constructor leaves
        // the position unchanged.
        currentTestIndex.value = newIndex
        return testExecutionController
    }
}
