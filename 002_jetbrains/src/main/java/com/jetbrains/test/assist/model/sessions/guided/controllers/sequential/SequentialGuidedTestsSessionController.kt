/*
 * Runs a guided test session that hands out tests strictly one after another in the container's
 * order. The test cases are copied into a list at construction, and an index starting at -1
 * records which one was handed out last. Each getNextTest call builds a fresh
 * SingleTestExecutionController for the next case and advances the index, returning null once the
 * list is exhausted.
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
 * Sequential guided test session controller.
 *
 * Executes provided set of tests one-by-one.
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
    timer: Timer = Timer()
) : PersistentGuidedTestsSessionController(
    lifetime,
    sessionName,
    externalServiceConnection,
    persistentFileNameProvider,
    sessionReportBackgroundWriter,
    unifiedSessionReportReader,
    recentItemsService,
    mainThreadDispatcher,
    ioDispatcher,
    timer) {
    /**
     * Declared above the init block so the list is already filled when the default name is
     * computed from its size.
     */
    private val tests = testContainer.testCases.toList()

    val sessionName: IProperty<String>

    init {
        // Here sessionName is the constructor parameter, not the property; an empty one becomes
        // "Set of 2 tests" for two cases or "Set of 1 test" for one.
        this.sessionName = reactive(if (sessionName.isEmpty())
            "Set of ${tests.size} test${tests.size.takeIf { it > 1 }?.let { "s" } ?: ""}"
        else sessionName)
    }

    /**
     * -1 means nothing handed out yet, so the first getNextTest returns index 0.
     */
    private val currentTestIndex: IProperty<Int> = reactive(-1)

    override fun getNextTest(): GuidedTestController? {
        val incrementedCurrentTestIndex = currentTestIndex.value + 1

        // The index moves only on success: with 2 tests, calls yield controllers for 0 and 1, then
        // null while the index stays at 1, so later calls keep returning null.
        return if (incrementedCurrentTestIndex < tests.size) {
            getTestControllerByIndex(incrementedCurrentTestIndex)
                .also { currentTestIndex.value = incrementedCurrentTestIndex }
        } else {
            null
        }
    }

    /**
     * A new controller is made on each call, sharing the session's journal and completion signal.
     */
    private fun getTestControllerByIndex(index: Int): GuidedTestController =
        SingleTestExecutionController(
            tests[index],
            journal,
            liveSessionReport.onCompletionRequested,
            dispatcher,
            unitsFactory
        )
}
