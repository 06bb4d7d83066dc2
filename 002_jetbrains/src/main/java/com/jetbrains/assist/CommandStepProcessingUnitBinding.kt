/*
 * Kodein binding function that builds a new CommandStepProcessingUnit on every call; the context
 * goes unused because the constructor takes nothing.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation.CommandStepProcessingUnit
import org.kodein.di.bindings.NoArgBindingKodein

internal object CommandStepProcessingUnitBinding : (NoArgBindingKodein<*>) -> CommandStepProcessingUnit {
    override fun invoke(ctx: NoArgBindingKodein<*>) = CommandStepProcessingUnit()
}
