package com.jetbrains.test.assist.model.sessions.guided

import com.jetbrains.test.assist.model.journaling.JournalModificationService
import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.test.processing.journaling.JournalEntryData
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.steps.TestCaseStep

/** Writes into [journal] entries marked with the id of [testCase] and, when given, the title of [step]. */
class TestCaseStepJournalWriter(
    private val journal: JournalModificationService,
    val testCase: TestCase,
    val step: TestCaseStep? = null
) : ITestCaseStepJournalWriter {
    override fun write(data: JournalEntryData) {
        journal.add(data, testCase.id.value, step?.title)
    }
}

fun JournalModificationService.writerFor(testCase: TestCase, step: TestCaseStep? = null) =
    TestCaseStepJournalWriter(this, testCase, step)
