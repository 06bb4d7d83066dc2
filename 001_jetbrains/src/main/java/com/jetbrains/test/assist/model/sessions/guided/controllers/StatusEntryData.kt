package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.StepProcessingStatus
import com.jetbrains.test.processing.journaling.JournalEntryData
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

/** The processing status a step has reached. */
data class StepProcessingStatusEntryData(val status: StepProcessingStatus) : JournalEntryData

/** The status a tester gave a test, with their summary. */
data class TestExecutionStatusEntryData(val summaryMessage: String, val status: TestExecutionStatus) : JournalEntryData
