/*
 * Runs code-automated steps by starting the step's function in a coroutine on the default
 * dispatcher and linking it to the step's lifetime, so exiting the step cancels the running code.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.LifetimeBasedStepProcessingUnit
import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.automated.CodeAutomatedTestCaseStep

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CustomCodeStepProcessingUnit(lifetime: Lifetime) : LifetimeBasedStepProcessingUnit(lifetime) {

    override fun canStartProcessing(step: TestCaseStep) = step is CodeAutomatedTestCaseStep

    /**
     * The coroutine lives in a fresh scope, so only lifetime termination cancels it; await makes
     * enter suspend until the function finishes and rethrows its exception, or a
     * CancellationException once exit cancels it.
     */
    override suspend fun startProcessing(lifetime: Lifetime,
                                         step: TestCaseStep,
                                         journalWriter: ITestCaseStepJournalWriter): Unit = CoroutineScope(Dispatchers.Default).async {
        val codeAutomatedTestCaseStep = step as CodeAutomatedTestCaseStep
        codeAutomatedTestCaseStep.functionToRun()
    }.also { code -> lifetime.onTerminationIfAlive { code.cancel() } }.await()
}
