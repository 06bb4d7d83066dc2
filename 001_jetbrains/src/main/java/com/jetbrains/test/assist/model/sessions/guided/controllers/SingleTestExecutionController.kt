package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.reactive.reactive
import com.jetbrains.reactive.toReactiveList
import com.jetbrains.reactive.toReactiveProperty
import com.jetbrains.test.assist.model.journaling.Journal
import com.jetbrains.test.assist.model.journaling.JournalModificationService
import com.jetbrains.test.assist.model.journaling.JournalView
import com.jetbrains.test.assist.model.sessions.guided.TestCaseStepJournalWriter
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.IndexedTestSessionStep
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.StepProcessingStatus
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.TestSessionStep
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.buildStepsHierarchy
import com.jetbrains.test.assist.model.sessions.guided.steps.navigation.getNavigator
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.PrimaryStepProcessingUnit
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.StepProcessingUnitsFactory
import com.jetbrains.test.assist.model.sessions.guided.writerFor
import com.jetbrains.test.processing.journaling.JournalEntryData
import com.jetbrains.test.processing.journaling.writeMessage
import com.jetbrains.test.steps.processing.GeneralStepProcessingUnit
import com.jetbrains.test.steps.processing.ProcessingContinuation
import com.jetbrains.test.steps.processing.StepProcessingUnit
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TsfId
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.util.concurrent.CoroutineBasedDispatcher
import com.jetbrains.util.concurrent.MainThreadDispatcher

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

/**
 * Represents the execution of a single test within a Guided Session.
 *
 * See [GuidedTestController] for more comments.
 *
 * @param [testCase] test to execute.
 * @param [journal] to document the execution.
 * @param [onCompletionRequested] the journal modification service for the [journal].
 * @param [dispatcher] to perform operations related to the test steps execution.
 * @param [processingUnitsFactory] to create the [StepProcessingUnit] per this test.
 */
class SingleTestExecutionController(
    val testCase: TestCase,
    val journal: Journal,
    onCompletionRequested: ISource<out JournalModificationService>,
    private val dispatcher: MainThreadDispatcher,
    processingUnitsFactory: StepProcessingUnitsFactory
) : GuidedTestController {
    /**
     * Every unit is created once per controller and reused for all steps, so any state a unit
     * keeps lasts across the whole test.
     */
    private val allStepProcessingUnits = processingUnitsFactory.createStepProcessingUnits()
    /**
     * These are the same instances as in allStepProcessingUnits, not copies, so services see the
     * state the processing units build up.
     */
    override val services = allStepProcessingUnits.filterIsInstance<GuidedTestSpecificService>()

    /**
     * The step tree is built once, and the steps list, the navigator and totalStepsAmount all come
     * from it, so the step count never changes later.
     */
    private val stepsHierarchy = testCase.buildStepsHierarchy { TestSessionStep(it) }
    private val stepsNavigator = stepsHierarchy.getNavigator()
    private val journalWriter = journal.writerFor(testCase)
    override val onCompletionRequested: ISource<JournalModificationService> = onCompletionRequested

    override val steps: IViewableList<IndexedTestSessionStep> =
        stepsHierarchy.nodes.map { InnerIndexedStep(it.index, it.depth, it.value) }.toReactiveList()
    override val currentIndexedStep: IProperty<IndexedTestSessionStep> = stepsNavigator.currentStep
    override val name = testCase.title.toReactiveProperty()
    override val testId: TsfId get() = testCase.id
    override val totalStepsAmount: IProperty<Int> = stepsHierarchy.count.toReactiveProperty()
    override val isProcessingSteps = false.reactive()
    override val executionStatusIfAvailable: IOptProperty<TestExecutionStatus> = reactive()
    override val journalView: JournalView get() = journal

    override fun startStepsProcessing(processingLifetime: Lifetime): Job {
        isProcessingSteps.value = true
        journalWriter.writeMessage("Steps processing is started")

        // Create a function to simplify getting of the current IndexedStep by the stepsNavigator.
        fun currentStep(): IndexedTestSessionStep = stepsNavigator.currentStep.value

        //Executing
        val job = dispatcher.queue {

            /**
             * A context for a single step of the [TestCase].
             */
            data class TestCaseStepContext(
                val indexedStep: IndexedTestSessionStep,
                val compatibleUnits: List<StepProcessingUnit>,
                var enterContinuation: ProcessingContinuation = ProcessingContinuation.Continue
            )

            //Filtering of the compatible SPUs might be a heavy load, so the result will be cached for every step currently executed in hierarchy.
            // Keyed by the session step: the navigator hands out a new IndexedTestSessionStep on every move.
            val contextCache = mutableMapOf<TestSessionStep, TestCaseStepContext>()

            // Whether enter for a step has been done.
            var needToExit = false

            // Whether the process was terminated by an SPU.
            var isTerminated = false

            // === Single pass of the tree's traversal for step processing ===
            depthPass@ while (true) {
                //Avoid breaking the loop mid-pass if the job was cancelled.
                if (isActive == false) return@queue

                // === BEGIN TEST CASE STEP PROCESSING ===

                // Processing can be in the following states:
                // (A). Needs to enter to the current step
                // (B). Needs to exit from a current step
                // (C). Both need and exit actions are not necessary.
                //
                // Always do ONLY one of these actions within one traversal step.

                // Get the current step and prepare the context for the processing.
                val currentIndexedStep = currentStep()
                // A parent's entry stays cached while its children run, so the same filtered units
                // are used both for its enter and, later, for its exit.
                val currentIndexedStepContext = contextCache.getOrPut(currentIndexedStep.sessionStep) {
                    TestCaseStepContext(
                        currentIndexedStep,
                        allStepProcessingUnits.filter {
                            it.isAcceptable(currentIndexedStep.sessionStep.testCaseStep)
                        }
                    )
                }
                // When a pass only exits a parent reached by going up, the enter branch does not
                // run, so the parent's own enter result, kept in its context, decides its status;
                // after a termination below it, the parent fails too. When the lifetime has ended,
                // remaining siblings are neither entered nor exited, and only open ancestors are
                // exited.
                var processContinuation = if (isTerminated) ProcessingContinuation.Terminate else currentIndexedStepContext.enterContinuation

                // (A). if the execution has not been terminated and no step needs to be exited (= not done entering the current step)
                if (isTerminated.not() && processingLifetime.isAlive && needToExit.not()
                ) {
                    // Indicate the currently processed step.
                    currentIndexedStep.sessionStep.processingStatus.set(
                        StepProcessingStatus.Executing
                    )
                    val stepToEnter = currentIndexedStep.sessionStep.testCaseStep

                    val stepJournalWriter = journal.writerFor(testCase, stepToEnter)
                    stepJournalWriter.write(
                        StepProcessingStatusEntryData(StepProcessingStatus.Executing)
                    )
                    // This one result decides both whether to go down into children and which
                    // status the step gets when it is exited.
                    processContinuation = currentIndexedStepContext.compatibleUnits.enterEach(dispatcher, stepToEnter, stepJournalWriter)
                    currentIndexedStepContext.enterContinuation = processContinuation
                    when (processContinuation) {
                        // If processing execution is terminated than no other steps can be processed.
                        ProcessingContinuation.Terminate -> {
                            // From here on no step is entered. The check below then climbs to each
                            // parent in turn, so every step that is still open gets its exit
                            // before the loop ends.
                            isTerminated = true
                        }
                        ProcessingContinuation.SkipOnlyCurrentStep, ProcessingContinuation.Continue

                        -> if (stepsNavigator.gotoSubStep()) {
                            // current step processing is done, go deeper
                            continue@depthPass
                        }
                        // Processing shouldn't go inside. Just exit the step.
                        ProcessingContinuation.SkipChildrenSteps, ProcessingContinuation.SkipCurrentStepWithChildren

                        -> { /* Just continue */ }
                    }
                    // Exit from the currentIndexedStep will be next
                    needToExit = true
                }

                // (B). If an exit is needed, do it now and rewind to the beginning.
                if (needToExit) {
                    needToExit = false

                    val stepToExit = currentIndexedStep.sessionStep.testCaseStep
                    val stepJournalWriter = journal.writerFor(testCase, stepToExit)

                    // SkipChildrenSteps still counts as Passed because the step itself ran; only
                    // the two skip variants that cover the current step mark it Skipped.
                    val processingStatus = when (processContinuation) {
                        ProcessingContinuation.Continue -> StepProcessingStatus.Passed
                        ProcessingContinuation.SkipOnlyCurrentStep -> StepProcessingStatus.Skipped
                        ProcessingContinuation.SkipChildrenSteps -> StepProcessingStatus.Passed
                        ProcessingContinuation.SkipCurrentStepWithChildren -> StepProcessingStatus.Skipped
                        ProcessingContinuation.Terminate -> StepProcessingStatus.Failed
                    }

                    // When the step's own enter skipped it, only primary units get exit, which matches
                    // enterEach: it returns before general units enter.
                    currentIndexedStepContext.compatibleUnits.exitEach(
                        dispatcher,
                        stepToExit,
                        stepJournalWriter,
                        onlyHighPriority = currentIndexedStepContext.enterContinuation == ProcessingContinuation.SkipCurrentStepWithChildren ||
                            currentIndexedStepContext.enterContinuation == ProcessingContinuation.SkipOnlyCurrentStep
                    )

                    // The status is set only after every exit has run, so observers see Executing
                    // until the units have finished.
                    currentIndexedStep.sessionStep.processingStatus.set(processingStatus)
                    stepJournalWriter.write(StepProcessingStatusEntryData(processingStatus))
                    // Do not keep handled steps in the cache.
                    contextCache.remove(currentIndexedStep.sessionStep)
                }

                // (C). For anything else, do nothing at this step of iteration, just continue.

                // === END TEST CASE STEP PROCESSING ===

                // === BEGIN PREPARE AN ITERATION FOR THE NEXT TEST CASE STEP ===

                if (isTerminated || stepsNavigator.gotoNextStep() == false) {
                    // no further step on this level (or processing is terminated): go back to the parent
                    if (stepsNavigator.gotoParentStep()) {
                        // we are at a parent, have to exit from the parent in the next step
                        needToExit = true
                        // needToExit makes the next pass exit the parent instead of entering it
                        // again.
                        continue@depthPass
                    } else {
                        // nothing more to do for this tree
                        break@depthPass
                    }
                }
            }
        }

        // This runs whether the job finishes normally, is cancelled or fails, so isProcessingSteps
        // never stays true once the job is over.
        job.invokeOnCompletion {
            journalWriter.writeMessage("Steps processing is finished")
            isProcessingSteps.value = false
        }

        return job
    }

    override fun considerAs(testExecutionStatus: TestExecutionStatus, summaryMessage: String) {
        // The summary goes to the journal before the property changes, so listeners of the
        // property find the entry already written.
        journalWriter.write(TestExecutionStatusEntryData(summaryMessage, testExecutionStatus))
        executionStatusIfAvailable.set(testExecutionStatus)
    }

    override fun journalData(journalEntryData: JournalEntryData) {
        journalWriter.write(journalEntryData)
    }

    /**
     * Take care of proper invocations `enter` function of the [StepProcessingUnit]s.
     *
     * @receiver list of the compatible units.
     * @param [dispatcher] for units processing.
     * @param [step] to be passed into [StepProcessingUnit.enter] functions of units.
     * @param [testCaseStepJournalWriter] for units processing.
     */
    private suspend fun List<StepProcessingUnit>.enterEach(
        dispatcher: CoroutineBasedDispatcher,
        step: TestCaseStep,
        testCaseStepJournalWriter: TestCaseStepJournalWriter
    ): ProcessingContinuation {

        // Take care of the enter first
        val primaryProcessingUnits = filterIsInstance<PrimaryStepProcessingUnit>()
            .sortedByDescending { it.priority } // higher priority first.
            .toList()
        var primaryProcessingResult: ProcessingContinuation = ProcessingContinuation.Continue
        // Units are sorted with the highest priority first, and each result is added onto the
        // running value with +=. Every primary unit runs its enter even after an earlier one has
        // asked to skip.
        primaryProcessingUnits.forEach { spu ->
            dispatcher.execute {
                primaryProcessingResult += spu.enter(step, testCaseStepJournalWriter)
            }
        }

        // Terminate and SkipChildrenSteps do not get here, so general units still enter in those
        // cases. Only a skip of the current step keeps them out.
        if (
        // Check if processing should stop.
            primaryProcessingResult == ProcessingContinuation.SkipOnlyCurrentStep ||
            primaryProcessingResult == ProcessingContinuation.SkipCurrentStepWithChildren
        ) {
            // Do not call the rest of the spu.
            return primaryProcessingResult
        }

        //Proceed with the usual SPU
        filterIsInstance<GeneralStepProcessingUnit>()
            .forEach { spu ->
                dispatcher.execute {
                    spu.enter(step, testCaseStepJournalWriter)
                }
            }
        // The value returned is only the combined result of the primary units; general units'
        // enter results are ignored.
        return primaryProcessingResult
    }

    /**
     * Take care of proper invocations `exit` function of the [StepProcessingUnit]s.
     *
     * @receiver list of the compatible units.
     * @param [dispatcher] for units processing.
     * @param [step] to be passed into [StepProcessingUnit.exit] functions of units.
     * @param [testCaseStepJournalWriter] for units processing.
     * @param [onlyHighPriority] if only units with `PrimaryStepProcessingUnit` type needs to be invoked.
     */
    private suspend fun List<StepProcessingUnit>.exitEach(
        dispatcher: CoroutineBasedDispatcher,
        step: TestCaseStep,
        testCaseStepJournalWriter: TestCaseStepJournalWriter,
        onlyHighPriority: Boolean
    ) {
        // Exit runs in the list's original order, not in priority order as enter does for primary
        // units.
        for (spu in this) {
            if (onlyHighPriority && spu is PrimaryStepProcessingUnit == false) continue

            dispatcher.execute {
                // Only primary and general units are called. A StepProcessingUnit of any other
                // kind is neither entered nor exited, even when it accepts the step.
                when (spu) {
                    is PrimaryStepProcessingUnit -> spu.exit(step, testCaseStepJournalWriter)
                    is GeneralStepProcessingUnit -> spu.exit(step, testCaseStepJournalWriter)
                }
            }
        }
    }

    private class InnerIndexedStep(
        override val index: Int,
        override val depth: Int,
        override val sessionStep: TestSessionStep
    ) : IndexedTestSessionStep
}
