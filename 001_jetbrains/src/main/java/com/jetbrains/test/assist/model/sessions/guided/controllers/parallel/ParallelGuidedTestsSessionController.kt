/*
 * Runs a set of guided tests in which several can be active at once, moving each test's controller
 * through three reactive lists: remaining, active and completed. Every test case in the container
 * gets its own SingleTestExecutionController up front, and all of them share the base class's
 * journal and completion signal. Starting a test goes through the base class's
 * activateAndStartStepsProcessing. The overridden onTestStarting and onTestCompleted call super
 * and then move the controller from remaining to active, and later from active to completed. Focus
 * lives in the base class's currentTestSession, and switchToActiveTest may point it only at an
 * active controller.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers.parallel

import com.jetbrains.assist.model.persistence.PersistentFileNameProvider
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.rd.util.lifetime.Lifetime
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
), GuidedTestsSessionPlaylist {
    /**
     * Controllers are built once, in container order, and the same instances seed _remainingTests,
     * so every later list lookup matches these exact objects. journal and liveSessionReport come
     * from the superclass, whose initialization runs before this initializer.
     */
    private val allTestControllers = testContainer.testCases.map { testCase ->
        SingleTestExecutionController(
            testCase = testCase,

            journal = journal,
            onCompletionRequested = liveSessionReport.onCompletionRequested,

            dispatcher = dispatcher,
            processingUnitsFactory = unitsFactory
        )
    }.toList()

    /**
     * This must stay below allTestControllers, because property initializers run in declaration
     * order. Examples: 3 tests gives "Set of 3 tests" and 1 test gives "Set of 1 test". An empty
     * container gives "Set of 0 test", since only sizes above 1 get the plural.
     */
    override val sessionName: IProperty<String> = if (sessionName.isEmpty()) {
        val fallbackTitle = "Set of ${allTestControllers.size} test" + (if (allTestControllers.size > 1) "s" else "")
        fallbackTitle.reactive()
    } else {
        sessionName.reactive()
    }

    private val _completedTests = mutableList<GuidedTestController>()
    override val completedTests: IViewableList<GuidedTestController> get() = _completedTests
    /**
     * Returns false while no session is focused, because valueOrNull is then null.
     */
    override fun isOnFocus(controller: GuidedTestController): Boolean {
        return controller == currentTestSession.valueOrNull
    }

    private val _activeTests = mutableList<GuidedTestController>()
    override val activeTests: IViewableList<GuidedTestController> get() = _activeTests

    /**
     * Starts out holding every controller; a controller leaves this list only through
     * onTestStarting.
     */
    private val _remainingTests = mutableList<GuidedTestController>(allTestControllers)
    override val remainingTests get() = _remainingTests

    /**
     * An unfinished active test is preferred over starting a new one. For example, with A active
     * and [B, C] remaining, this returns A; once A completes and nothing else is active, it
     * returns B. None of the lists are changed here.
     */
    override fun getNextTest(): GuidedTestController? = when {
        _activeTests.isNotEmpty() -> _activeTests[0]
        _remainingTests.isNotEmpty() -> _remainingTests[0]
        else -> null
    }

    /**
     * Remaining and completed controllers are rejected, so focus never lands on a test that has
     * not started or has already finished.
     */
    override fun switchToActiveTest(controller: GuidedTestController) {
        if (controller in _activeTests) {
            currentTestSession.set(controller)
        } else {
            throw UnsupportedOperationException("Failed to switch to provided controller. Provided test session is not in active tests list")
        }
    }

    /**
     * The list moves do not happen here; they follow in onTestStarting.
     */
    override fun start(controller: GuidedTestController) {
        activateAndStartStepsProcessing(controller)
    }

    /**
     * super runs before the lists change, so the base class sees the controller still in
     * _remainingTests.
     */
    override fun onTestStarting(guidedTestController: GuidedTestController) {
        super.onTestStarting(guidedTestController)
        _remainingTests.remove(guidedTestController)
        _activeTests.add(guidedTestController)
    }

    /**
     * Once a controller is in completed, it is out of reach of both getNextTest and
     * switchToActiveTest.
     */
    override fun onTestCompleted(guidedTestController: GuidedTestController) {
        super.onTestCompleted(guidedTestController)
        _activeTests.remove(guidedTestController)
        _completedTests.add(guidedTestController)
    }
}
