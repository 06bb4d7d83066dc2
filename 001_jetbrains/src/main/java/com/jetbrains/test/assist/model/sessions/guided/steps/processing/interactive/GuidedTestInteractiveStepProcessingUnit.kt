package com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.PrimaryStepProcessingUnit
import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.test.steps.processing.ProcessingContinuation
import com.jetbrains.tests.specification.steps.ConfirmationRequiredStep
import com.jetbrains.tests.specification.steps.DecomposableTestCaseStep
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.interactive.InteractiveTestCaseStep
import com.jetbrains.tests.specification.steps.manual.InstructionTestCaseStep
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A guided test-case step processing unit.
 * It propagates interaction with a user when handling interactive steps.
 *  There are 3 different types of interactive steps:
 *  1. [ConfirmationRequiredStep] - a step that requires confirmation to perform the action or not.
 *  2. [DecomposableTestCaseStep], [InstructionTestCaseStep], [InteractiveTestCaseStep] - a step consisting of some sub-steps
 *      to follow from a user.
 *  3. Other types of steps do not need any confirmation.
 */
class GuidedTestInteractiveStepProcessingUnit : PrimaryStepProcessingUnit, GuidedTestInteractionRequestsProvider {

    /**
     * Gets the main action item of the specified test-case step: a confirmation for [ConfirmationRequiredStep],
     * or going to the sub-steps for [DecomposableTestCaseStep], [InstructionTestCaseStep], [InteractiveTestCaseStep].
     */
    override val primaryAction = reactive<UserInteractionRequestWithPredefinedResponse<Answer>?>(null)

    /**
     * Gets an action item to handle when specified test-case step has confirmation cancelled by a user.
     * It is used for [ConfirmationRequiredStep].
     */
    override val secondaryAction = reactive<UserInteractionRequestWithPredefinedResponse<Answer>?>(null)

    /**
     * Gets an action item to skip the specified test-case step.
     * It is used for [ConfirmationRequiredStep], [DecomposableTestCaseStep], [InstructionTestCaseStep],
     * [InteractiveTestCaseStep].
     */
    override val skipAction = reactive<UserInteractionRequestWithPredefinedResponse<Answer>?>(null)

    /**
     * Gets an action to manually complete the user-interaction processing.
     */
    override val completeProcessingAction = reactive<UserInteractionRequestWithPredefinedResponse<Answer>?>(null)

    /**
     * Initializes instance of the [GuidedTestInteractiveStepProcessingUnit] class.
     */
    constructor()

    /**
     * Indicates whether this unit should take part in processing of a specified step.
     */
    override fun isAcceptable(step: TestCaseStep) = true

    /**
     * Performs actions needed before specified step processing.
     */
    override suspend fun enter(
        step: TestCaseStep,
        journalWriter: ITestCaseStepJournalWriter
    ): ProcessingContinuation {
        // Suspends until one offered action submits its answer. In the fallback branch the answer
        // arrives synchronously, so enter returns without waiting on the user. The actions stay
        // published until exit, so only the first answer resumes; a later one is ignored.
        val answered = AtomicBoolean()
        return suspendCoroutine { continuation ->
            ask(step) { answer ->
                if (!answered.compareAndSet(false, true)) return@ask
                when (answer) {
                    // Done keeps the current step but skips its children.
                    Answer.Done ->
                        continuation.resume(ProcessingContinuation.SkipChildrenSteps)
                    Answer.Continue ->
                        continuation.resume(ProcessingContinuation.Continue)
                    // XXX: weird enums confusion
                    Answer.Skip ->
                        continuation.resume(ProcessingContinuation.SkipCurrentStepWithChildren)
                    // Confirm and Continue both proceed normally into the step and its children.
                    Answer.Confirm ->
                        continuation.resume(ProcessingContinuation.Continue)
                    // Cancelling skips only this step: its child steps are still processed.
                    Answer.CancelAndContinue ->
                        continuation.resume(ProcessingContinuation.SkipOnlyCurrentStep)
                    // Skip and CancelAndSkip lead to the same result, dropping this step together
                    // with its children.
                    Answer.CancelAndSkip ->
                        continuation.resume(ProcessingContinuation.SkipCurrentStepWithChildren)
                    // Terminate ends processing of the whole test case, not only this step.
                    Answer.Complete ->
                        continuation.resume(ProcessingContinuation.Terminate)
                }
            }
        }
    }

    /**
     * Performs actions needed after specified step processing.
     */
    override suspend fun exit(
        step: TestCaseStep,
        journalWriter: ITestCaseStepJournalWriter
    ) {
        //Clear all pending actions
        primaryAction.set(null)
        // All four requests share the step's continuation, so they are cleared to avoid offering
        // them while the next step is handled.
        secondaryAction.set(null)
        skipAction.set(null)
        completeProcessingAction.set(null)
    }

    private fun ask(step: TestCaseStep, onResponse: (Answer) -> Unit) {
        fun setActions(
            primary: InnerAvailableAction?, secondary: InnerAvailableAction?, skip: InnerAvailableAction?
        ) {
            primaryAction.set(primary)
            secondaryAction.set(secondary)
            skipAction.set(skip)
        }

        when {
            // A ConfirmationRequiredStep whose flag is false falls through to the checks below, so
            // it can still be treated as decomposable or need no interaction.
            step is ConfirmationRequiredStep && step.isConfirmationRequired ->
                setActions(
                    primary = InnerAvailableAction.confirmAndContinue(onResponse),
                    secondary = InnerAvailableAction.cancelAndContinue(onResponse),
                    skip = InnerAvailableAction.skip(onResponse)
                )
            // No secondary action here, so no cancel option is offered; the user can only enter
            // the sub-steps or skip.
            step is DecomposableTestCaseStep ||
            step is InstructionTestCaseStep ||
            step is InteractiveTestCaseStep<*> ->
                setActions(
                    primary = InnerAvailableAction.gotoSubSteps(onResponse),
                    secondary = null,
                    skip = InnerAvailableAction.skip(onResponse)
                )
            else -> {
                // Clears actions left from a previous step so none are shown for a step that needs
                // no input.
                setActions(null, null, null)
                completeProcessingAction.set(null)
                return onResponse.invoke(Answer.Continue)
            }
        }
        // The complete action is published for every step that waits on the user, and separately
        // because setActions does not touch it.
        completeProcessingAction.set(InnerAvailableAction.complete(onResponse))
    }

    /**
     * A user request with a fixed answer; submitting it passes that answer to the callback of the
     * step it was created for.
     */
    private class InnerAvailableAction(
        override val response: Answer,
        val responseCallback: (Answer) -> Unit
    ) : UserInteractionRequestWithPredefinedResponse<Answer> {

        override fun submitResponse() {
            responseCallback(response)
        }

        companion object {
            fun confirmAndContinue(onResponse: (Answer) -> Unit) =
                InnerAvailableAction(Answer.Confirm, onResponse)

            fun cancelAndContinue(onResponse: (Answer) -> Unit) =
                InnerAvailableAction(Answer.CancelAndContinue, onResponse)

            fun gotoNextStep(onResponse: (Answer) -> Unit) =
                InnerAvailableAction(Answer.Done, onResponse)

            fun gotoSubSteps(onResponse: (Answer) -> Unit) =
                InnerAvailableAction(Answer.Continue, onResponse)

            fun skip(onResponse: (Answer) -> Unit) =
                InnerAvailableAction(Answer.Skip, onResponse)

            fun complete(onResponse: (Answer) -> Unit) =
                InnerAvailableAction(Answer.Complete, onResponse)
        }
    }
}
