/*
 * Handles attach-file steps by writing the step's path to the step journal as a file entry on
 * enter; exit does nothing.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation

import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.test.steps.processing.GeneralStepProcessingUnit
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.automated.AttachFileStep

import java.nio.file.Paths

class AttachFileStepProcessingUnit : GeneralStepProcessingUnit {
    override fun isAcceptable(step: TestCaseStep) = step is AttachFileStep

    override suspend fun enter(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) {
        // The cast relies on isAcceptable being checked first; any other step type throws
        // ClassCastException here.
        val attachFileStep = step as AttachFileStep
        // Paths.get throws InvalidPathException for a string that is not a valid path, but it does
        // not check that the file exists.
        val path = Paths.get(attachFileStep.path)
        journalWriter.write(FileEntryData(path))
    }

    override suspend fun exit(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) { }
}
