/*
 * Supplies step processing units from the application container alone, returning every registered
 * StepProcessingUnit instance without adding any bundle units.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.processing

import com.jetbrains.assist.ApplicationContainer
import com.jetbrains.assist.allInstances
import com.jetbrains.test.steps.processing.StepProcessingUnit

class ContainerStepProcessingUnitsFactory(val container: ApplicationContainer) : StepProcessingUnitsFactory {

    override fun createStepProcessingUnits(): List<StepProcessingUnit> {
        return container.allInstances<StepProcessingUnit>()
    }
}
