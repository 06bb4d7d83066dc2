/*
 * Kodein binding function where each call constructs a new InteractiveTestCaseStepsProcessingUnit,
 * resolving its InputOutputDispatcher from the binding's container; resolution fails if no
 * dispatcher is bound.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.InteractiveTestCaseStepsProcessingUnit
import com.jetbrains.util.concurrent.InputOutputDispatcher
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

internal object InteractiveTestCaseStepsProcessingUnitProvider : (NoArgBindingKodein<*>) -> InteractiveTestCaseStepsProcessingUnit {

    override fun invoke(bindingKodein: NoArgBindingKodein<*>): InteractiveTestCaseStepsProcessingUnit =
        InteractiveTestCaseStepsProcessingUnit(bindingKodein.instance<InputOutputDispatcher>())
}
