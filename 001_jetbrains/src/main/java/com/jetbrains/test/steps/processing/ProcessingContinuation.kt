package com.jetbrains.test.steps.processing

/**
 * How processing goes on after a step is entered. Skipping the current step and skipping its
 * children are independent restrictions: [plus] keeps both, so the more restrictive answer wins,
 * and [Terminate] wins over everything.
 */
enum class ProcessingContinuation(private val skipsCurrent: Boolean, private val skipsChildren: Boolean) {
    Continue(false, false),
    SkipOnlyCurrentStep(true, false),
    SkipChildrenSteps(false, true),
    SkipCurrentStepWithChildren(true, true),
    Terminate(true, true);

    operator fun plus(other: ProcessingContinuation): ProcessingContinuation =
        if (this == Terminate || other == Terminate) Terminate
        else values().first { it.skipsCurrent == (skipsCurrent || other.skipsCurrent) && it.skipsChildren == (skipsChildren || other.skipsChildren) }
}
