// Stand-in for the test specification API that bundles are written against: only what this project calls.
package com.jetbrains.tests.specification.steps.automated

import com.jetbrains.tests.specification.steps.ConfirmationRequiredStep
import com.jetbrains.tests.specification.steps.StepExecutionMode
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.TestStepsReceiver

/** Attaches the file at [path] to the journal. */
open class AttachFileStep(title: String, val path: String) : TestCaseStep(StepExecutionMode.Automated, title)

/** Runs the command that [command] gives when the step is performed. */
open class ExecuteCommandStep(title: String, private val command: () -> String) :
    TestCaseStep(StepExecutionMode.Automated, title), ConfirmationRequiredStep {
    override var isConfirmationRequired = false
    fun getCommandToRun(): String = command()
}

/** A script step; its body is [functionToRun]. */
open class ExecutableTestCaseStep(title: String, val functionToRun: () -> Unit) :
    TestCaseStep(StepExecutionMode.Automated, title), ConfirmationRequiredStep {
    override var isConfirmationRequired = false
}

/** Runs [functionToRun] when the step is performed. */
open class CodeAutomatedTestCaseStep(title: String, val functionToRun: () -> Unit) :
    TestCaseStep(StepExecutionMode.Automated, title), ConfirmationRequiredStep {
    override var isConfirmationRequired = false
}

open class ScreenshotStep(title: String) : TestCaseStep(StepExecutionMode.Automated, title)

fun TestStepsReceiver.script(title: String, script: () -> Unit): ExecutableTestCaseStep = step(ExecutableTestCaseStep(title, script))
fun TestStepsReceiver.attachFile(title: String, path: String): AttachFileStep = step(AttachFileStep(title, path))
fun TestStepsReceiver.command(title: String, command: String): ExecuteCommandStep = step(ExecuteCommandStep(title) { command })
fun TestStepsReceiver.execute(title: String, function: () -> Unit): CodeAutomatedTestCaseStep = step(CodeAutomatedTestCaseStep(title, function))
fun TestStepsReceiver.screenshot(title: String): ScreenshotStep = step(ScreenshotStep(title))
