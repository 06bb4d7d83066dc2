/*
 * Contract for one guided test. It exposes reactive read-only views of the test's id, name, step
 * list, current step, step count and processing flag, plus its services and a journal view. Step
 * processing runs as a coroutine Job bound to a lifetime the caller supplies. Callers can set an
 * execution status with a summary, or add journal entries.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.test.assist.model.journaling.JournalModificationService
import com.jetbrains.test.assist.model.journaling.JournalView
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.IndexedTestSessionStep
import com.jetbrains.test.processing.journaling.JournalEntryData
import com.jetbrains.tests.specification.TsfId
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus
import kotlinx.coroutines.Job

interface GuidedTestController {
    val testId: TsfId
    val currentIndexedStep: IPropertyView<IndexedTestSessionStep>
    val name: IPropertyView<String>
    val totalStepsAmount: IPropertyView<Int>
    val steps: IViewableList<IndexedTestSessionStep>
    val isProcessingSteps: IPropertyView<Boolean>
    /**
     * This is an optional property, so readers must handle the case where no status is set.
     */
    val executionStatusIfAvailable: IOptPropertyView<TestExecutionStatus>
    val services: List<GuidedTestSpecificService>
    val journalView: JournalView

    /**
     * Emits a JournalModificationService each time the test requests completion.
     */
    val onCompletionRequested: ISource<JournalModificationService>
    fun startStepsProcessing(processingLifetime: Lifetime): Job
    fun considerAs(testExecutionStatus: TestExecutionStatus, summaryMessage: String)
    fun journalData(journalEntryData: JournalEntryData)

}
