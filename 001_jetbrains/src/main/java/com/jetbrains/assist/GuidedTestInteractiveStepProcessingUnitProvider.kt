/*
 * Supplies a Kodein no-argument binding that builds a new GuidedTestInteractiveStepProcessingUnit,
 * taking no dependencies from the container.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.GuidedTestInteractiveStepProcessingUnit
import org.kodein.di.bindings.NoArgBindingKodein

internal val guidedTestInteractiveStepProcessingUnitProvider: NoArgBindingKodein<Any>.() -> GuidedTestInteractiveStepProcessingUnit = {
    GuidedTestInteractiveStepProcessingUnit()
}
