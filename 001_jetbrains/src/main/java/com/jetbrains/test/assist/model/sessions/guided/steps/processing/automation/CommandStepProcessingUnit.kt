/*
 * Runs execute-command steps on enter by logging the command to the step journal and then
 * launching it as an external process; exit does nothing.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation

import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.test.processing.journaling.writeMessage
import com.jetbrains.test.steps.processing.GeneralStepProcessingUnit
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.automated.ExecuteCommandStep

import java.io.IOException

class CommandStepProcessingUnit : GeneralStepProcessingUnit {

    override fun isAcceptable(step: TestCaseStep) = step is ExecuteCommandStep

    override suspend fun enter(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) {
        val executeCommandStep = step as ExecuteCommandStep
        val command = executeCommandStep.getCommandToRun()
        try {
            journalWriter.writeMessage("Step \"${step.title}\": command \"$command\"")
            // exec starts the process and returns at once, without waiting for it or reading its
            // output, so enter can finish while the command still runs.
            Runtime.getRuntime().exec(command) }
        catch (ioe: IOException) {
            // Only IOException is caught, such as a missing executable; the failure is logged
            // instead of thrown, so the step still completes.
            journalWriter.writeMessage("Step \"${step.title}\": command \"$command\" failed with message: \"${ioe.message}\"")
            }
    }

    override suspend fun exit(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter) {}
}
