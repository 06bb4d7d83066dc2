package com.jetbrains.test.processing.journaling

/** Writes journal entries on behalf of one test case, or of one of its steps. */
interface ITestCaseStepJournalWriter {
    fun write(data: JournalEntryData)
}

fun ITestCaseStepJournalWriter.writeMessage(message: String) = write(MessageEntryData(message))
