/*
 * Turns interactive test-case steps into user interaction requests, published through the reactive
 * dataRequest property and cleared when the step is left. enter handles only
 * InteractiveTestCaseStepResult steps and picks a request class by step type; for item steps it
 * first loads the choices on the I/O dispatcher. Every request class extends
 * InteractiveDataRequest, which holds one response, passes it to the step and can be answered late
 * by a deferred supplier. exit tries that supplier if nothing was submitted, then resets the
 * property to EmptyRequest, so each request lives from enter until the next exit.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.PrimaryStepProcessingUnit
import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.test.processing.journaling.writeMessage
import com.jetbrains.test.steps.processing.ProcessingContinuation
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.interactive.FileRequestInteractiveTestCaseStep
import com.jetbrains.tests.specification.steps.interactive.FilesRequestInteractiveTestCaseStep
import com.jetbrains.tests.specification.steps.interactive.InteractiveTestCaseStep
import com.jetbrains.tests.specification.steps.interactive.InteractiveTestCaseStepData
import com.jetbrains.tests.specification.steps.interactive.InteractiveTestCaseStepResult
import com.jetbrains.tests.specification.steps.interactive.ItemRequestInteractiveTestCaseStep
import com.jetbrains.tests.specification.steps.interactive.TextDataRequestInteractiveTestCaseStep
import com.jetbrains.tests.specification.steps.interactive.YesNoRequestInteractiveTestCaseStep
import com.jetbrains.util.concurrent.InputOutputDispatcher

import java.io.File
import java.nio.file.Path

class InteractiveTestCaseStepsProcessingUnit(
    private val ioDispatcher: InputOutputDispatcher,
) : PrimaryStepProcessingUnit, StepInteractionRequestsProvider {
    /**
     * Mutable backing for isPreparing; outside code only gets the read-only view.
     */
    private val _isPreparing: IProperty<Boolean> = reactive(false)
    override val isPreparing: IPropertyView<Boolean>
        get() = _isPreparing

    override val priority = 100

    override val dataRequest = reactive<UserInteractionRequestWithDeferredCustomizedResponse<*>>(EmptyRequest)

    override fun isAcceptable(step: TestCaseStep) = step is InteractiveTestCaseStepResult

    override suspend fun enter(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter): ProcessingContinuation {
        if (step !is InteractiveTestCaseStepResult)
            return ProcessingContinuation.Continue
        // Only data steps raise the preparing flag, but finally always lowers it, so a failing
        // preparation never leaves it stuck at true.
        if(step is InteractiveTestCaseStepData)
            _isPreparing.value = true
        try {
            prepareKnownRequest(step, journalWriter)
        }
        finally {
            _isPreparing.value = false
        }
        return ProcessingContinuation.Continue
    }

    /**
     * The when has no else branch, so a step matching none of these types leaves dataRequest as it
     * was.
     */
    private suspend fun prepareKnownRequest(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) {
        when (step) {
            is YesNoRequestInteractiveTestCaseStep -> {
                dataRequest.set(YesNoDataRequest(step, journalWriter))
            }

            is TextDataRequestInteractiveTestCaseStep -> {
                dataRequest.set(EnterTextDataRequest(step, journalWriter))
            }

            is FileRequestInteractiveTestCaseStep -> {
                dataRequest.set(AttachFileDataRequest(step, journalWriter))
            }

            is FilesRequestInteractiveTestCaseStep -> {
                dataRequest.set(AttachFilesDataRequest(step, journalWriter))
            }

            is ItemRequestInteractiveTestCaseStep -> {
                // Suspends until the items are loaded on the I/O dispatcher, so the request is
                // published only once its choices exist. Unlike the other branches, no journal
                // writer is passed here, so the chosen item is not journaled by this class.
                val itemsToChoose = ioDispatcher.execute { step.prepareDataAsync() }

                dataRequest.set(ChooseItemDataRequest(step, itemsToChoose, step.allowCustomItem))
            }
        }
    }

    override suspend fun exit(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) {
        val request = dataRequest.value

        // Only a real request that is still unanswered tries its deferred supplier. Any exception
        // from the supplier or from submitResponse is swallowed, so the reset below always runs.
        if (request !is EmptyRequest &&
            request is InteractiveDataRequest<*> &&
            request.response == null
        ) {
            try {
                request.obtainDeferredResponseIfAvailable()
            } catch (e: Exception) {
                // a failing deferred response leaves the request unanswered
            }
        }
        dataRequest.set(EmptyRequest)
    }

    /**
     * Placeholder meaning no pending interaction: it never has a response and ignores any deferred
     * supplier.
     */
    object EmptyRequest : UserInteractionRequestWithDeferredCustomizedResponse<Any> {
        override val response: Any?
            get() = null
        override val description
            get() = ""

        override fun setDeferredResponse(deferredResponse: () -> Any) {
        }
    }

    open class InteractiveDataRequest<TResponse>(private val step: InteractiveTestCaseStep<TResponse>) :
        UserInteractionRequestWithDeferredCustomizedResponse<TResponse> {
        /**
         * Supplier registered by the requester; it is read only by
         * obtainDeferredResponseIfAvailable, which exit calls when no response was submitted
         * directly.
         */
        private var _deferredResponse: (() -> TResponse)? = null

        final override val description = step.title

        /**
         * Null doubles as "not answered yet", which the one-shot check in submitResponse and the
         * guard in exit both rely on.
         */
        final override var response: TResponse? = null
            private set

        override fun setDeferredResponse(deferredResponse: () -> TResponse) {
            _deferredResponse = deferredResponse
        }

        /**
         * A request accepts one answer: a second call throws before touching the step. The
         * response field is set before step.set, and subclasses journal only after super returns,
         * so a rejected duplicate writes nothing.
         */
        open fun submitResponse(data: TResponse) {
            if (response != null) {
                throw UnsupportedOperationException("Failed to submit existing response to interactive data request. Response is already submitted.")
            }
            response = data
            step.set(data)
        }

        fun obtainDeferredResponseIfAvailable() {
            // Does nothing without a supplier; otherwise it evaluates the supplier and submits the
            // result, so it throws if a response already exists.
            _deferredResponse?.let { submitResponse(it.invoke()) }
        }
    }

    class YesNoDataRequest(
        step: YesNoRequestInteractiveTestCaseStep,
        val journalWriter: ITestCaseStepJournalWriter
    ) : InteractiveDataRequest<Boolean>(step), YesNoRequest {
        /**
         * Records the answer as text, for example true is journaled as "true".
         */
        override fun submitResponse(data: Boolean) {
            super.submitResponse(data)
            journalWriter.writeMessage(data.toString())
        }
    }

    class EnterTextDataRequest(
        step: TextDataRequestInteractiveTestCaseStep,
        val journalWriter: ITestCaseStepJournalWriter
    ) : InteractiveDataRequest<String>(step), EnterTextRequest {
        override fun submitResponse(data: String) {
            super.submitResponse(data)
            journalWriter.writeMessage(data)
        }
    }

    class AttachFileDataRequest(
        val step: FileRequestInteractiveTestCaseStep,
        val journalWriter: ITestCaseStepJournalWriter
    ) : InteractiveDataRequest<Path>(step), AttachFileRequest {
        override val initialValue: File?
            get() = step.getInitialValue()
        override val initialDirectory: File?
            get() = step.getInitialDirectory()

        override fun submitResponse(data: Path) {
            super.submitResponse(data)

            // Journals only when the step asks for it. An existing path is stored as a file entry,
            // while a missing one is noted as a message naming the path.
            if (step.addToJournal) {
                if (data.toFile().exists()) {
                    journalWriter.write(FileEntryData(data))
                } else {
                    journalWriter.writeMessage("$data doesn't exist.")
                }
            }
        }
    }

    class AttachFilesDataRequest(
        val step: FilesRequestInteractiveTestCaseStep,
        val journalWriter: ITestCaseStepJournalWriter
    ) : InteractiveDataRequest<Array<Path>>(step), AttachFilesRequest {

        override val initialDirectory: File?
            get() = step.getInitialDirectory()

        override fun submitResponse(data: Array<Path>) {
            super.submitResponse(data)

            if (step.addToJournal) {
                // Each path is checked on its own, so a mix of existing and missing files yields
                // mixed entries; an empty array journals nothing.
                data.forEach {
                    if (it.toFile().exists()) {
                        journalWriter.write(FileEntryData(it))
                    } else {
                        journalWriter.writeMessage("$it doesn't exist.")
                    }
                }
            }
        }
    }

    /**
     * Keeps the inherited submitResponse, so a chosen or custom item is passed to the step but not
     * journaled.
     */
    class ChooseItemDataRequest(
        step: ItemRequestInteractiveTestCaseStep,
        override val itemsToChoose: List<Any>,
        override val allowCustomItem: Boolean
    ) : InteractiveDataRequest<Any>(step), ChooseItemRequest
}
