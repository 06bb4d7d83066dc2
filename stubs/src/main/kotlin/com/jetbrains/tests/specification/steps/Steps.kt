// Stand-in for the test specification API that bundles are written against: only what this project calls.
package com.jetbrains.tests.specification.steps

import com.jetbrains.tests.specification.TestSpecificationElement
import com.jetbrains.tests.specification.resources.Resource
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver

enum class StepExecutionMode { Manual, Automated, Interactive, Toggle }

interface TestStepsContainer { val steps: List<TestCaseStep> }

interface TestStepsReceiver : TestStepsContainer {
    /** Adds [step] as the last child of this receiver and returns it. */
    fun <T : TestCaseStep> step(step: T): T
}

/** A step the user confirms (or cancels) before it is performed. */
interface ConfirmationRequiredStep { val isConfirmationRequired: Boolean }

abstract class TestCaseStep(val executionMode: StepExecutionMode, override val title: String) : TestSpecificationElement {
    private val resourceList = mutableListOf<Resource>()
    val resources: List<Resource> get() = resourceList
    /** The test case or step holding this step. */
    var parent: TestStepsContainer? = null
        internal set

    /** Attaches [resource] to this step and returns it. */
    fun <R : Resource> resource(resource: R): R = resource.also { it.parent = this; resourceList += it }
}

/** A step made of sub-steps. */
abstract class DecomposableTestCaseStep(executionMode: StepExecutionMode, title: String) :
    TestCaseStep(executionMode, title), InstructionStepsReceiver {
    private val stepList = mutableListOf<TestCaseStep>()
    override val steps: List<TestCaseStep> get() = stepList
    override fun <T : TestCaseStep> step(step: T): T = step.also { it.parent = this; stepList += it }
}
