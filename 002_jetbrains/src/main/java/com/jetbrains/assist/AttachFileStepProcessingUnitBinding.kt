/*
 * Kodein binding function that builds a new AttachFileStepProcessingUnit on every call; the
 * context goes unused because the constructor takes nothing.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation.AttachFileStepProcessingUnit
import org.kodein.di.bindings.NoArgBindingKodein

internal object AttachFileStepProcessingUnitBinding : (NoArgBindingKodein<*>) -> AttachFileStepProcessingUnit {
    override fun invoke(ctx: NoArgBindingKodein<*>) = AttachFileStepProcessingUnit()
}
