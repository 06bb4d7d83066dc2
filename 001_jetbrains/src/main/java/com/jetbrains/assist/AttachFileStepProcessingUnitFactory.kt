/*
 * Builds an AttachFileStepProcessingUnit for a Kodein binding; the container passed in is never
 * consulted, since the unit takes no constructor arguments.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation.AttachFileStepProcessingUnit
import org.kodein.di.bindings.NoArgBindingKodein

internal object AttachFileStepProcessingUnitFactory : (NoArgBindingKodein<*>) -> AttachFileStepProcessingUnit {
    override fun invoke(kodein: NoArgBindingKodein<*>): AttachFileStepProcessingUnit {
        return AttachFileStepProcessingUnit()
    }
}
