/*
 * Drives a SingleTestExecutionController over small test cases and answers it as a UI would. The
 * tests wait for a given current step, press the guided action it offers, and answer the typed
 * data requests of interactive steps. The controller exposes its guided actions and data requests
 * through test-specific providers. It records step statuses and entries in a shared Journal and
 * runs on the container's main thread with processing units built from the container. After
 * finish() waits for processing to stop, the tests compare statuses, journal entries and the
 * values kept on the steps. end() terminates the processing lifetime before the container's.
 */
package com.jetbrains

import com.jetbrains.assist.instance
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.journaling.Journal
import com.jetbrains.test.assist.model.sessions.guided.controllers.SingleTestExecutionController
import com.jetbrains.test.assist.model.sessions.guided.controllers.StepProcessingStatusEntryData as StatusEntry
import com.jetbrains.test.assist.model.sessions.guided.controllers.getTestSpecificService
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.StepProcessingStatus
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.StepProcessingStatus.*
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.ContainerStepProcessingUnitsFactory
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.*
import com.jetbrains.test.assist.model.sessions.reports.createInMemorySessionReport
import com.jetbrains.test.processing.journaling.JournalEntryData
import com.jetbrains.test.processing.journaling.MessageEntryData
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.steps.TestStepsReceiver
import com.jetbrains.tests.specification.steps.automated.attachFile
import com.jetbrains.tests.specification.steps.automated.command
import com.jetbrains.tests.specification.steps.automated.execute
import com.jetbrains.tests.specification.steps.interactive.*
import com.jetbrains.tests.specification.steps.manual.act
import com.jetbrains.tests.specification.steps.toggles.ScreenCastStep
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class StepUnitsTest {
    private val containerLifetime = LifetimeDefinition()
    private val container = TestContainer(lifetimeDefinition = containerLifetime)
    private val journal = Journal()
    /**
     * The report's onCompletionRequested is handed to the controller, and the automated-steps test
     * writes this report to disk.
     */
    private val report = journal.createInMemorySessionReport("Session")
    private val lifetime = LifetimeDefinition()
    /**
     * Set only by start(); the guided and data getters throw UninitializedPropertyAccessException
     * if used before it.
     */
    private lateinit var controller: SingleTestExecutionController
    private val guided get() = controller.getTestSpecificService<GuidedTestInteractionRequestsProvider>()
    private val data get() = controller.getTestSpecificService<StepInteractionRequestsProvider>()

    @AfterEach
    fun end() { lifetime.terminate(); containerLifetime.terminate() }

    /**
     * init adds the steps to a test case named "T", the same test name the code step passes when
     * it adds its own journal entry.
     */
    private fun start(init: TestCase.() -> Unit) {
        controller = SingleTestExecutionController(TestCase("T").apply(init), journal, report.onCompletionRequested,
            container.mainThread, ContainerStepProcessingUnitsFactory(container))
        controller.startStepsProcessing(lifetime)
    }

    /**
     * Blocks until isProcessingSteps turns false.
     */
    private fun finish() = controller.isProcessingSteps.await { !it }

    /** Waits for [step] to be processed, then presses the action [pick] chooses, as a UI would. */
    private fun press(step: String, pick: GuidedTestInteractionRequestsProvider.() -> IPropertyView<UserInteractionRequestWithPredefinedResponse<Answer>?>) {
        // Waiting for the step by title makes sure the answer goes to that step and not to the one
        // before it; the action is submitted as soon as it is offered.
        controller.currentIndexedStep.await { it.sessionStep.testCaseStep.title == step }
        guided.pick().await { it != null }!!.submitResponse()
    }

    /**
     * Waits until the current data request is of type R; the cast cannot fail because the
     * predicate already checked it.
     */
    private inline fun <reified R> request(): R = data.dataRequest.await { it is R } as R

    /**
     * Maps each step title to its final status, so step titles must be unique within a test.
     */
    private fun statuses(): Map<String, StepProcessingStatus> =
        controller.steps.associate { it.sessionStep.testCaseStep.title to it.sessionStep.processingStatus.value }

    /**
     * Status-change entries are dropped, leaving only the data a step recorded, such as messages
     * and files.
     */
    private fun entries(step: String): List<JournalEntryData> =
        journal.entries.filter { it.step == step && it.data !is StatusEntry }.map { it.data }

    /**
     * Order is primary, secondary, skip and complete, matching the four nulls compared below.
     */
    private fun actions() = guided.run { listOf(primaryAction, secondaryAction, skipAction, completeProcessingAction).map { it.value } }

    @Test
    fun `a UI answers the actions and the data request of the running test`() {
        val seen = mutableListOf<Any?>()
        start {
            // The child code step records the guided actions while it runs, before any press on
            // the screencast step.
            step(ScreenCastStep("Window", "w", true)).apply { execute("Record") { seen.addAll(actions()) } }
            step(YesNoRequestInteractiveTestCaseStep("Works?"))
        }
        press("Window") { primaryAction }
        // The yes/no answer is given before the step is confirmed; it ends up as the step's value
        // and as the message true in the journal.
        request<YesNoRequest>().submitResponse(true)
        controller.currentIndexedStep.await { it.sessionStep.testCaseStep.title == "Works?" }
        // Kept while Works? is current, so it can be submitted again once that step has been
        // answered through primaryAction.
        val complete = guided.completeProcessingAction.await { it != null }!!
        press("Works?") { primaryAction }
        // a second answer to a step already answered is ignored
        complete.submitResponse()
        finish()

        // a step needing no input goes on with no request
        assertEquals(listOf(null, null, null, null), seen)
        assertEquals(mapOf("Window" to Passed, "Record" to Passed, "Works?" to Passed), statuses())
        assertEquals(listOf(MessageEntryData("true")), entries("Works?"))
        assertEquals(true, (controller.testCase.steps[1] as YesNoRequestInteractiveTestCaseStep).value)
        assertEquals(listOf(null, null, null, null), actions())
        // Once processing ends, every action is null and the data request is back to EmptyRequest.
        assertEquals(InteractiveTestCaseStepsProcessingUnit.EmptyRequest, data.dataRequest.value)
    }

    @Test
    fun `each guided answer decides how processing goes on`() {
        val ran = mutableListOf<String>()
        fun TestStepsReceiver.child(name: String) = execute(name) { ran += name }
        start {
            // isConfirmationRequired makes this code step wait for a press; the automated test
            // shows that code steps without it run straight through.
            execute("Cancelled code") { ran += "code" }.isConfirmationRequired = true
            step(ScreenCastStep("Cancelled", "w", true)).apply { child("a") }
            step(ScreenCastStep("Skipped", "w", true)).apply { child("b") }
            act("Skipped act") { child("c") }
            act("Completed") { child("d") }
            act("Never")
        }
        // Outcomes, by the assertions below: secondary on the code step skips it without running
        // the code. Secondary on a screencast skips the step, but its child still runs and passes.
        // Skip leaves children NotExecuted. Complete marks its step Failed and ends processing, so
        // Never is not executed.
        press("Cancelled code") { secondaryAction }
        press("Cancelled") { secondaryAction }
        press("Skipped") { skipAction }
        press("Skipped act") { skipAction }
        press("Completed") { completeProcessingAction }
        finish()

        assertEquals(listOf("a"), ran)
        assertEquals(mapOf("Cancelled code" to Skipped, "Cancelled" to Skipped, "a" to Passed, "Skipped" to Skipped, "b" to NotExecuted,
            "Skipped act" to Skipped, "c" to NotExecuted, "Completed" to Failed, "d" to NotExecuted,
            "Never" to NotExecuted), statuses())
    }

    @Test
    fun `a data response is taken once, and a deferred one when the step is left unanswered`() {
        start {
            step(YesNoRequestInteractiveTestCaseStep("Yes?"))
            step(TextDataRequestInteractiveTestCaseStep("Name"))
        }
        val yesNo = request<YesNoRequest>()
        yesNo.submitResponse(false)
        // A second answer to the same request throws, and the first answer, false, is kept.
        assertThrows(UnsupportedOperationException::class.java) { yesNo.submitResponse(true) }
        press("Yes?") { primaryAction }
        // The deferred response is produced only because the step is confirmed without an answer;
        // "later" then becomes the step's value and its journal message.
        request<EnterTextRequest>().setDeferredResponse { "later" }
        press("Name") { primaryAction }
        finish()

        assertEquals(false, yesNo.response)
        assertEquals(listOf(MessageEntryData("false")), entries("Yes?"))
        assertEquals("later", (controller.testCase.steps[1] as TextDataRequestInteractiveTestCaseStep).value)
        assertEquals(listOf(MessageEntryData("later")), entries("Name"))
        assertEquals(InteractiveTestCaseStepsProcessingUnit.EmptyRequest, data.dataRequest.value)
    }

    @Test
    fun `files are journaled where the step asks, and items are prepared on the I-O dispatcher`(@TempDir dir: Path) {
        val file = Files.writeString(dir.resolve("a.txt"), "a")
        val missing = dir.resolve("missing.txt")
        val preparing = mutableListOf<Any>()
        start {
            step(FileRequestInteractiveTestCaseStep("File"))
            step(FilesRequestInteractiveTestCaseStep("Files"))
            step(FileRequestInteractiveTestCaseStep("Unjournaled", addToJournal = false))
            step(ItemRequestInteractiveTestCaseStep("Item") {
                // Records the preparing thread, whether isPreparing is set, and the current
                // request. The items are prepared before the choice request is published.
                preparing.addAll(listOf(Thread.currentThread().name, data.isPreparing.value, data.dataRequest.value))
                listOf("x", "y")
            })
        }
        request<AttachFileRequest>().submitResponse(file)
        press("File") { primaryAction }
        request<AttachFilesRequest>().submitResponse(arrayOf(file, missing))
        press("Files") { primaryAction }
        request<AttachFileRequest>().submitResponse(file)
        press("Unjournaled") { primaryAction }
        val choice = request<ChooseItemRequest>()
        assertEquals(listOf("x", "y"), choice.itemsToChoose)
        choice.submitResponse("y")
        press("Item") { primaryAction }
        finish()

        assertEquals(listOf(FileEntryData(file)), entries("File"))
        assertEquals(listOf(FileEntryData(file), MessageEntryData("$missing doesn't exist.")), entries("Files"))
        assertEquals(emptyList<JournalEntryData>(), entries("Unjournaled"))
        assertEquals(file, (controller.testCase.steps[2] as FileRequestInteractiveTestCaseStep).value)
        // The items are prepared on a thread other than the one named main.
        assertNotEquals("main", preparing[0])
        // drop(1) skips the thread name and leaves the isPreparing flag and the request seen
        // during preparation.
        assertEquals(listOf(true, InteractiveTestCaseStepsProcessingUnit.EmptyRequest), preparing.drop(1))
        assertEquals("y", (controller.testCase.steps[3] as ItemRequestInteractiveTestCaseStep).value)
    }

    @Test
    fun `automated steps start their command, attach their file to the report and run their code`(@TempDir dir: Path) {
        val log = Files.writeString(dir.resolve("log.txt"), "logged")
        val writerLifetime = LifetimeDefinition()
        // The writer starts before processing so it sees the file entry; get later yields the
        // output directory once writerLifetime ends.
        val written = container.instance<AsyncSessionReportWriter>().startWriting(writerLifetime, report, dir.resolve("report"))
        start {
            command("Start", "true")
            command("Broken", "/no/such/command")
            attachFile("Log", log.toString())
            execute("Code") { journal.add(MessageEntryData("code ran"), "T", "Code") }
            execute("Failing code") { error("code failed") }
        }
        finish()

        assertEquals(listOf(MessageEntryData("Step \"Start\": command \"true\"")), entries("Start"))
        val broken = entries("Broken").map { (it as MessageEntryData).message }
        assertEquals("Step \"Broken\": command \"/no/such/command\"", broken[0])
        // The rest of the failure message comes from the failed start and is not checked.
        assert(broken[1].startsWith("Step \"Broken\": command \"/no/such/command\" failed with message: ")) { broken }
        assertEquals(listOf(FileEntryData(log)), entries("Log"))
        // the code runs when the step is entered, before the step is done
        assertEquals(listOf(Executing, MessageEntryData("code ran"), Passed),
            journal.entries.filter { it.step == "Code" }.map { (it.data as? StatusEntry)?.status ?: it.data })
        // code that throws stops the processing: its step is not taken as passed
        assertEquals(listOf(Executing), journal.entries.filter { it.step == "Failing code" }.map { (it.data as StatusEntry).status })
        writerLifetime.terminate()
        // Exactly one file entry exists, from the Log step; its id names the attachment folder in
        // the written report.
        val id = journal.entries.single { it.data is FileEntryData }.id
        // The 20-second bound keeps a writer that never finishes from hanging the test.
        val attachment = written.get(20, TimeUnit.SECONDS).resolve("journal/attachments/$id/log.txt")
        assertEquals("logged", Files.readString(attachment))
    }
}
