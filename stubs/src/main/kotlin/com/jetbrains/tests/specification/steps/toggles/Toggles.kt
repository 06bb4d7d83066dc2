// Stand-in for the test specification API that bundles are written against: only what this project calls.
package com.jetbrains.tests.specification.steps.toggles

import com.jetbrains.tests.specification.steps.ConfirmationRequiredStep
import com.jetbrains.tests.specification.steps.DecomposableTestCaseStep
import com.jetbrains.tests.specification.steps.StepExecutionMode
import com.jetbrains.tests.specification.steps.TestStepsReceiver

/** Captures a video of the window [windowName] while its sub-steps run. */
open class ScreenCastStep(title: String, val windowName: String, override val isConfirmationRequired: Boolean) :
    DecomposableTestCaseStep(StepExecutionMode.Toggle, title), ConfirmationRequiredStep

fun TestStepsReceiver.screencast(windowName: String, isConfirmationRequired: Boolean = false, init: ScreenCastStep.() -> Unit = {}): ScreenCastStep =
    step(ScreenCastStep("Capturing video", windowName, isConfirmationRequired)).apply(init)
