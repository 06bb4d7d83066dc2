/*
 * Supplies a Kodein no-argument binding that builds a new CommandStepProcessingUnit without
 * resolving anything.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation.CommandStepProcessingUnit
import org.kodein.di.bindings.NoArgBindingKodein

internal val commandStepProcessingUnitProvider: NoArgBindingKodein<Any>.() -> CommandStepProcessingUnit = {
    CommandStepProcessingUnit()
}
