/*
 * Supplies a Kodein no-argument binding that builds a CustomCodeStepProcessingUnit, handing it the
 * Lifetime resolved from the same container.
 */
package com.jetbrains.assist

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation.CustomCodeStepProcessingUnit
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

internal val customCodeStepProcessingUnitProvider: NoArgBindingKodein<Any>.() -> CustomCodeStepProcessingUnit = {
    val lifetime = instance<Lifetime>()
    CustomCodeStepProcessingUnit(lifetime)
}
