/*
 * Runs a guided test session in which several tests can be in progress at once. Each test case
 * gets one SingleTestExecutionController at construction, and every controller starts in the
 * remaining list. The overridden onTestStarting and onTestCompleted callbacks move a controller
 * from remaining to active, then from active to completed. getNextTest, switchToActiveTest and
 * isOnFocus read these lists and the base class's currentTestSession to pick or check the test in
 * focus.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers.parallel

import com.jetbrains.assist.model.persistence.PersistentFileNameProvider
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.reactive.mutableList
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.sessions.guided.controllers.GuidedTestController
import com.jetbrains.test.assist.model.sessions.guided.controllers.GuidedTestsSessionPlaylist
import com.jetbrains.test.assist.model.sessions.guided.controllers.PersistentGuidedTestsSessionController
import com.jetbrains.test.assist.model.sessions.guided.controllers.SingleTestExecutionController
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.StepProcessingUnitsFactory
import com.jetbrains.tests.specification.TestCaseContainer
import com.jetbrains.time.Timer
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import com.jetbrains.util.concurrent.MainThreadDispatcher

/**
 * Non-sequential guided test session controller.
 *
 * Keeps track of tests in internal lists ([_remainingTests], [_activeTests], [_completedTests]).
 */
class ParallelGuidedTestsSessionController(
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
    timer), GuidedTestsSessionPlaylist {

    /**
     * Built once in init, one per test case in the container's order; it seeds the remaining list
     * and its size feeds the default session name.
     */
    private val allTestControllers: List<SingleTestExecutionController>

    /**
     * Assigned in init, where the constructor parameter of the same name shadows this property; an
     * empty parameter is replaced by a generated name.
     */
    val sessionName: IProperty<String>

    private val _completedTests = mutableList<GuidedTestController>()

    /**
     * Tests that are completed during current session execution.
     */
    val completedTests: IViewableList<GuidedTestController>
        get() = _completedTests

    private val _activeTests = mutableList<GuidedTestController>()

    /**
     * Tests that have been started and not yet completed during current session execution.
     */
    val activeTests: IViewableList<GuidedTestController>
        get() = _activeTests

    private val _remainingTests: IMutableViewableList<GuidedTestController>

    /**
     * Tests that are left to be completed during current session execution.
     */
    val remainingTests: IMutableViewableList<GuidedTestController>
        get() = _remainingTests

    /**
     * Returns `true` if test session from provided controller is the current test session. `False` otherwise.
     */
    fun isOnFocus(controller: GuidedTestController): Boolean = controller == currentTestSession.valueOrNull

    /**
     * Returns test controller with first pending test to work with.
     * Priority is given to active tests over remaining ones.
     */
    override fun getNextTest(): GuidedTestController? {
        // An active test wins even when tests remain, so a test already begun is offered before a
        // new one; with both lists empty the result is null.
        val activeTestController = if (activeTests.any()) activeTests[0] else null

        return activeTestController ?: if (remainingTests.any()) remainingTests[0] else null
    }

    /**
     * Only a controller already moved into the active list by onTestStarting can take focus; any
     * other makes this throw UnsupportedOperationException.
     */
    fun switchToActiveTest(controller: GuidedTestController) {
        if (activeTests.contains(controller)) {
            currentTestSession.set(controller)
        } else {
            throw UnsupportedOperationException("Failed to switch to provided controller. Provided test session is not in active tests list")
        }
    }

    /**
     * Delegates to the base controller; no list changes here, they change only in onTestStarting
     * and onTestCompleted.
     */
    fun start(controller: GuidedTestController) {
        activateAndStartStepsProcessing(controller)
    }

    init {
        // Runs after the base constructor, so the base's journal and liveSessionReport exist;
        // every test controller shares that journal and the same completion-requested signal.
        allTestControllers = testContainer.testCases.map { testCase ->
            SingleTestExecutionController(
                testCase,
                journal,
                liveSessionReport.onCompletionRequested,
                dispatcher,
                unitsFactory
            )
        }.toList()

        // With an empty name and 3 test cases this gives "Set of 3 tests"; with 1 test case the
        // suffix is dropped, giving "Set of 1 test".
        this.sessionName = reactive(if (sessionName.isEmpty())
            "Set of ${allTestControllers.size} test${allTestControllers.size.takeIf { it > 1 }?.let { "s" } ?: ""}"
        else sessionName)

        // Holding every controller at the start means a new session has no active or completed
        // tests.
        _remainingTests = mutableList(allTestControllers)
    }

    override fun onTestStarting(guidedTestController: GuidedTestController) {
        super.onTestStarting(guidedTestController)

        // super runs first, then the controller leaves remaining and joins active.
        _remainingTests.remove(guidedTestController)
        _activeTests.add(guidedTestController)
    }

    override fun onTestCompleted(guidedTestController: GuidedTestController) {
        super.onTestCompleted(guidedTestController)

        // Same hand-off one step later, after which getNextTest no longer offers this controller.
        _activeTests.remove(guidedTestController)
        _completedTests.add(guidedTestController)
    }

}
