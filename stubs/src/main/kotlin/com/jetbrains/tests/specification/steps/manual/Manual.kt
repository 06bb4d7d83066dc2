// Stand-in for the test specification API that bundles are written against: only what this project calls.
package com.jetbrains.tests.specification.steps.manual

import com.jetbrains.tests.specification.steps.DecomposableTestCaseStep
import com.jetbrains.tests.specification.steps.StepExecutionMode
import com.jetbrains.tests.specification.steps.TestStepsReceiver

interface InstructionStepsReceiver : TestStepsReceiver

/** An instruction the tester follows by hand. */
abstract class InstructionTestCaseStep(title: String) : DecomposableTestCaseStep(StepExecutionMode.Manual, title)
open class TestCaseArrangement(title: String) : InstructionTestCaseStep(title)
open class TestCaseAction(title: String) : InstructionTestCaseStep(title)
open class TestCaseAssertion(title: String) : InstructionTestCaseStep(title)

fun InstructionStepsReceiver.arrange(title: String, init: TestCaseArrangement.() -> Unit = {}): TestCaseArrangement =
    step(TestCaseArrangement(title)).apply(init)

fun InstructionStepsReceiver.act(title: String, init: TestCaseAction.() -> Unit = {}): TestCaseAction =
    step(TestCaseAction(title)).apply(init)

fun InstructionStepsReceiver.assert(title: String, init: TestCaseAssertion.() -> Unit = {}): TestCaseAssertion =
    step(TestCaseAssertion(title)).apply(init)
