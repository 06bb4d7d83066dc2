/*
 * Kodein binding function that builds a new GuidedTestInteractiveStepProcessingUnit on every call;
 * the context goes unused because the constructor takes nothing.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.GuidedTestInteractiveStepProcessingUnit
import org.kodein.di.bindings.NoArgBindingKodein

internal object GuidedTestInteractiveStepProcessingUnitBinding : (NoArgBindingKodein<*>) -> GuidedTestInteractiveStepProcessingUnit {
    override fun invoke(ctx: NoArgBindingKodein<*>) = GuidedTestInteractiveStepProcessingUnit()
}
