/*
 * Kodein binding that builds a CustomCodeStepProcessingUnit, passing it the Lifetime the container
 * resolves through CustomCodeStepLifetimeRef; every call makes a new unit bound to that lifetime.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation.CustomCodeStepProcessingUnit
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object CustomCodeStepProcessingUnitBinding : (NoArgBindingKodein<*>) -> CustomCodeStepProcessingUnit {
    override fun invoke(ctx: NoArgBindingKodein<*>) = ctx.run {
        CustomCodeStepProcessingUnit(dkodein.Instance(TT(CustomCodeStepLifetimeRef())))
    }
}
