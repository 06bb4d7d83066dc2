/*
 * Supplies step processing units from two sources: every StepProcessingUnit instance in the
 * application container plus the units carried by a compiled bundle.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.processing

import com.jetbrains.assist.ApplicationContainer
import com.jetbrains.assist.allInstances
import com.jetbrains.assist.model.persistence.bundles.CompiledBundle
import com.jetbrains.test.steps.processing.StepProcessingUnit

class BundleAndContainerStepProcessingUnitsFactory(val bundle: CompiledBundle, val container: ApplicationContainer) : StepProcessingUnitsFactory {

    override fun createStepProcessingUnits(): List<StepProcessingUnit> {
        val stepProcessingUnitsFromContainer = container.allInstances<StepProcessingUnit>()

        // Container units come first and bundle units follow; list concatenation keeps duplicates,
        // so a unit found in both appears twice.
        return stepProcessingUnitsFromContainer + bundle.processingUnits
    }
}
