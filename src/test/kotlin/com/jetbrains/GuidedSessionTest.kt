/*
 * Drives guided sessions end to end on the container's main thread. A sequential run over a loaded
 * bundle checks step order, statuses, the journal, the written report folder and the recent item.
 * Scripted primary units show how continuations pick the steps that run, their statuses and the
 * calls to general units. The other cases cover an empty session, default session names, and a
 * parallel session moving tests from remaining to active to completed. playUser always subscribes
 * before startSession is queued. Each test ends the shared lifetime and clears recent items
 * afterwards.
 */
package com.jetbrains

import com.jetbrains.assist.instance
import com.jetbrains.assist.model.persistence.bundles.BundleLoader
import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import com.jetbrains.assist.model.persistence.recents.descriptors.SessionReportRecentItemDescriptor
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.sessions.guided.controllers.*
import com.jetbrains.test.assist.model.sessions.guided.controllers.parallel.ParallelGuidedTestsSessionController
import com.jetbrains.test.assist.model.sessions.guided.controllers.sequential.SequentialGuidedTestsSessionController
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.StepProcessingStatus.Executing
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.StepProcessingStatus.Passed
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.ContainerStepProcessingUnitsFactory
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.PrimaryStepProcessingUnit
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.StepProcessingUnitsFactory
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.GuidedTestInteractionRequestsProvider
import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.test.processing.journaling.MessageEntryData
import com.jetbrains.test.steps.processing.GeneralStepProcessingUnit
import com.jetbrains.test.steps.processing.ProcessingContinuation
import com.jetbrains.test.steps.processing.ProcessingContinuation.*
import com.jetbrains.tests.specification.TestCaseContainer
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.manual.act
import com.jetbrains.tests.specification.test
import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class GuidedSessionTest {
    /**
     * JUnit 5 creates a new instance of the class for each test method by default, so each test
     * gets a fresh container and lifetime.
     */
    private val container = TestContainer()
    private val lifetime = LifetimeDefinition()
    // Recent items share one preferences value, which holds only so many (8 KB): start and end with none.
    private val recents = container.instance<RecentItemsService>().apply { clear() }
    /**
     * first throws NoSuchElementException if no status has the id "passed".
     */
    private val passed = container.instance<AvailableTestExecutionStatusesProvider>().availableStatuses.first { it.id == "passed" }

    /**
     * By default a session uses the container's step processing units and a blank name, which the
     * empty-session test relies on for its name fallback.
     */
    private fun sequential(tests: TestCaseContainer, units: StepProcessingUnitsFactory = ContainerStepProcessingUnitsFactory(container), name: String = "") =
        SequentialGuidedTestsSessionController(lifetime, tests, name, null, container.mainThread, units,
            container.instance(), container.instance(), container.instance(), container.instance(), container.mainThread, container.instance())

    private fun parallel(tests: TestCaseContainer) =
        ParallelGuidedTestsSessionController(lifetime, tests, "", null, container.mainThread, ContainerStepProcessingUnitsFactory(container),
            container.instance(), container.instance(), container.instance(), container.instance(), container.mainThread, container.instance())

    @AfterEach
    fun end() { lifetime.terminate(); recents.clear() }

    /**
     * The block is only queued; callers that need its outcome wait on a property with await.
     */
    private fun onMain(block: () -> Unit) = container.mainThread.queue { block() }

    /** Plays the user: confirms each primary action; when a test's steps are done, calls [onDone] and starts the next test. */
    private fun playUser(session: GuidedTestsSessionController, onAction: (GuidedTestController) -> Unit = {}, onDone: (GuidedTestController) -> Unit = {}) {
        // view runs for each current test with a lifetime of its own, so these subscriptions end
        // when the session moves to another test.
        session.currentTestSession.view(lifetime) { testLifetime, test: GuidedTestController ->
            for (service in test.services.filterIsInstance<GuidedTestInteractionRequestsProvider>()) {
                // A null action means nothing is pending; onAction sees the test before the
                // response is queued.
                service.primaryAction.advise(testLifetime) { action ->
                    if (action != null) { onAction(test); onMain { action.submitResponse() } }
                }
            }
            // When processing stops, onDone runs before startNextTest, on the main thread.
            test.isProcessingSteps.advise(testLifetime) { processing ->
                if (!processing) onMain { onDone(test); session.startNextTest() }
            }
        }
    }

    @Test
    fun `a sequential session guides each test step by step and leaves its completed report`(@TempDir folder: Path) {
        // The bundle has one suite: test First with step Open and its child Shown, and test Second
        // with step Close.
        val bundle = BundleLoader().load(buildBundle(folder.resolve("s.bundle"), files = mapOf(
            "s.md" to "# Suite\n## First\n- Open\n  - Shown\n## Second\n- Close\n")))
        val session = sequential(bundle.suites.single(), name = "Smoke run")
        val evidence = Files.writeString(folder.resolve("evidence.txt"), "seen")
        val asked = Collections.synchronizedList(mutableListOf<String>())
        val tests = mutableListOf<GuidedTestController>()
        val reportThreads = mutableListOf<String>()
        session.persistentSessionReport.advise(lifetime) { reportThreads += Thread.currentThread().name.substringBefore(" @") }
        playUser(session, onAction = { test ->
            with(test.currentIndexedStep.value) { asked += "$index/$depth ${sessionStep.testCaseStep.title} ${sessionStep.processingStatus.value} ${test.isProcessingSteps.value}" }
        }) { test ->
            tests += test
            session.journalData(FileEntryData(evidence))
            test.considerAs(passed, "fine")
        }
        // The session is started only after playUser and the report subscription are in place.
        onMain { session.startSession() }
        val report = session.persistentSessionReport.await { true }

        // Shown is at index 1 and depth 1, under Open; Close starts the second test again at index
        // 0. Every step is still Executing while its action is asked.
        assertEquals(listOf("0/0 Open Executing true", "1/1 Shown Executing true", "0/0 Close Executing true"), asked)
        assertEquals(listOf("First", "Second"), tests.map { it.name.value })
        assertTrue(tests.all { it.executionStatusIfAvailable.valueOrNull == passed && !it.isProcessingSteps.value })
        assertTrue(tests.flatMap { it.steps }.all { it.sessionStep.processingStatus.value == Passed })
        val entries = session.journal.entries.toList()
        // Open is journaled twice, once on entry as Executing and once on exit as Passed.
        assertEquals(listOf(Executing, Passed).map(::StepProcessingStatusEntryData), entries.filter { it.step == "Open" }.map { it.data })
        // Each test has exactly one status entry with the comment "fine", and they appear in test
        // order.
        assertEquals(tests.map { it.testId.value }, entries.filter { it.data == TestExecutionStatusEntryData("fine", passed) }.map { it.testId })
        val files = entries.filter { it.data is FileEntryData }
        // The evidence file was journaled once per test, under that test's id.
        assertEquals(tests.map { it.testId.value }, files.map { it.testId })

        // The report is published once, with the event delivered on the thread named "main".
        assertEquals(listOf("main"), reportThreads)
        assertEquals("Smoke run", report.sessionName)
        // The report folder is the session name with the space replaced: "Smoke run" gives
        // "Smoke_run".
        assertEquals("Smoke_run", report.source.fileName.toString())
        assertTrue(report.isCompleted.value && session.isCompleted.value)
        assertEquals(entries, report.journal.entries.toList())
        // The journal folder holds one .json file per entry.
        assertEquals(entries.size, report.source.resolve("journal").toFile().list { _, name -> name.endsWith(".json") }!!.size)
        // Each attached file is copied under journal/attachments/<entry id>/, keeping its original
        // name.
        for (file in files) assertEquals("seen", Files.readString(report.source.resolve("journal/attachments/${file.id}/evidence.txt")))
        // The session adds a single recent item that names the report and holds its folder path.
        val recent = recents.getItems().single() as SessionReportRecentItemDescriptor
        assertEquals(listOf("Smoke run", report.source.toString()), listOf(recent.name, recent.absolutePath))
    }

    @Test
    fun `the units' continuations decide which steps run, their statuses and which general units are called`() {
        val suite = TestSuite("Rules")
        // The test case has steps A, B, C, F, D and E, where A, B and C each have one child and D
        // has two, D1 and D2.
        val test = suite.test("Steps") {
            act("A") { act("A1") }
            act("B") { act("B1") }
            act("C") { act("C1") }
            act("F")
            act("D") { act("D1"); act("D2") }
            act("E")
        }
        val calls = Collections.synchronizedList(mutableListOf<String>())
        val units = object : StepProcessingUnitsFactory {
            // Two scripted primary units come first, then the recording general unit. Traced: for
            // A, the first unit skips only A, so A is Skipped but A1 runs. For B, the second unit
            // also skips its children, so B1 is not executed. For C, skipping the children alone
            // leaves C Passed. For D, D1 terminates, which fails D1 and D and leaves D2 and E
            // unexecuted.
            override fun createStepProcessingUnits() = listOf(
                Scripted(mapOf("A" to SkipOnlyCurrentStep, "B" to SkipOnlyCurrentStep, "C" to SkipChildrenSteps, "F" to SkipOnlyCurrentStep)),
                Scripted(mapOf("B" to SkipChildrenSteps, "D1" to Terminate)),
                Recording(calls)
            )
        }
        val session = sequential(suite, units)
        val done = CompletableFuture<GuidedTestController>()
        playUser(session) { done.complete(it) }
        onMain { session.startSession() }
        // The future completes when the test's steps stop processing, after at most 20 seconds.
        val controller = done.get(20, TimeUnit.SECONDS)

        // a parent is exited with its own enter result, and fails with a descendant that terminates
        assertEquals("A Skipped, A1 Passed, B Skipped, B1 NotExecuted, C Passed, C1 NotExecuted, F Skipped, D Failed, D1 Failed, D2 NotExecuted, E NotExecuted",
            controller.steps.joinToString { "${it.sessionStep.testCaseStep.title} ${it.sessionStep.processingStatus.value}" })
        val journaled = session.journal.entries.filter { it.data is StepProcessingStatusEntryData }
        assertTrue(journaled.all { it.testId == test.id.value })
        // Only executed steps are journaled, each with Executing on entry and its final status on
        // exit, with children in between; steps never executed have no entries.
        assertEquals("A Executing, A1 Executing, A1 Passed, A Skipped, B Executing, B Skipped, C Executing, C Passed, " +
            "F Executing, F Skipped, D Executing, D1 Executing, D1 Failed, D Failed",
            journaled.joinToString { "${it.step} ${(it.data as StepProcessingStatusEntryData).status}" })
        // A unit that does not accept a step (A1) is never called for it; skipping a step keeps general units out of its enter and exit (A, B, F).
        assertEquals(listOf("enter C", "exit C", "enter D", "enter D1", "exit D1", "exit D"), calls)
    }

    @Test
    fun `a session left without tests finishes at once, and a blank name falls back to the number of tests`() {
        // An empty suite with a blank name; the entry is journaled before any test starts.
        val empty = sequential(TestSuite("Empty"))
        empty.journalData(MessageEntryData("before any test"))
        onMain { empty.startSession() }
        val report = empty.persistentSessionReport.await { true }
        // With no tests and a blank name, the folder is named "Unnamed_Session".
        assertEquals("Unnamed_Session", report.source.fileName.toString())
        assertTrue(report.isCompleted.value)
        // The entry written before any test has no test id.
        assertNull(report.journal.entries.single().testId)
        // startNextTest returns false when no test is left to start.
        assertFalse(empty.startNextTest())

        // The fallback name counts the tests, with "test" singular for 1 and plural for 3. The
        // sequential and the parallel controller give the same name.
        for ((count, title) in listOf(1 to "Set of 1 test", 3 to "Set of 3 tests")) {
            val suite = TestSuite("Set").apply { repeat(count) { test("T$it") } }
            assertEquals(listOf(title, title), listOf(sequential(suite).sessionName.value, parallel(suite).sessionName.value))
        }
    }

    @Test
    fun `a parallel session runs tests side by side, moving each from remaining to active to completed`() {
        val suite = TestSuite("Side by side").apply { test("T1") { act("Do 1") }; test("T2") { act("Do 2") } }
        val session = parallel(suite)
        // Both tests start out remaining, in suite order.
        val (first, second) = session.remainingTests.toList()
        onMain { session.startSession() }
        session.currentTestSession.await { it == first }
        // the next test while the first still runs is that same test, which is not started again
        assertTrue(runBlocking { container.mainThread.execute { session.startNextTest() } })
        // Asking for the next test does not start the second, so it stays remaining.
        assertEquals(listOf(first), session.activeTests.toList())
        assertEquals(listOf(second), session.remainingTests.toList())
        // Switching to a test that is not active throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException::class.java) { session.switchToActiveTest(second) }

        // start moves the second test to active; switching then makes it current and the one in
        // focus.
        onMain { session.start(second); session.switchToActiveTest(second) }
        session.currentTestSession.await { it == second }
        assertEquals(listOf(first, second), session.activeTests.toList())
        assertTrue(session.remainingTests.isEmpty() && session.isOnFocus(second) && !session.isOnFocus(first))

        // Waits for a non-null primary action, answers it on the main thread, then waits until the
        // test's steps stop processing.
        fun answer(test: GuidedTestController) {
            val action = test.getTestSpecificService<GuidedTestInteractionRequestsProvider>().primaryAction.await { it != null }!!
            onMain { action.submitResponse() }
            test.isProcessingSteps.await { !it }
        }
        answer(second)
        // The wait uses the predicate, checking the collection's size until one test has
        // completed.
        session.completedTests.await { session.completedTests.size == 1 }
        assertEquals(listOf(second), session.completedTests.toList())
        assertEquals(listOf(first), session.activeTests.toList())
        // A completed test is no longer active, so switching to it is refused like switching to
        // one never started.
        assertThrows(UnsupportedOperationException::class.java) { session.switchToActiveTest(second) }
        onMain { session.switchToActiveTest(first) }
        session.currentTestSession.await { it == first }

        answer(first)
        session.completedTests.await { session.completedTests.size == 2 }
        assertTrue(session.activeTests.isEmpty())
        // With nothing remaining or active, startNextTest ends the session and publishes its
        // report.
        onMain { session.startNextTest() }
        val report = session.persistentSessionReport.await { true }
        assertTrue(report.isCompleted.value)
        // The report holds the same entries, in the same order, as the session's journal.
        assertEquals(session.journal.entries.toList(), report.journal.entries.toList())
    }

    /** A primary unit answering each step with the continuation [script] gives its title. */
    private class Scripted(private val script: Map<String, ProcessingContinuation>) : PrimaryStepProcessingUnit {
        /**
         * Every step is accepted; a title missing from the script gets Continue, and exit does
         * nothing.
         */
        override fun isAcceptable(step: TestCaseStep) = true
        override suspend fun enter(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) = script[step.title] ?: Continue
        override suspend fun exit(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) {}
    }

    /** A general unit recording its calls; it does not accept "A1". */
    private class Recording(private val calls: MutableList<String>) : GeneralStepProcessingUnit {
        /**
         * Because it rejects A1, the unit is never entered or exited for A1.
         */
        override fun isAcceptable(step: TestCaseStep) = step.title != "A1"
        override suspend fun enter(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) { calls += "enter ${step.title}" }
        override suspend fun exit(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) { calls += "exit ${step.title}" }
    }
}
