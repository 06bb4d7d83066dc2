package com.jetbrains.test.assist.model.sessions.guided.steps.navigation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.IndexedTestSessionStep

/**
 * Implementations expose the current position and which moves are available as reactive
 * properties.
 */
interface StepsNavigator {

    val currentStep: IProperty<IndexedTestSessionStep>

    val hasSubStep: IProperty<Boolean>
    val hasNextStep: IProperty<Boolean>
    val hasParentStep: IProperty<Boolean>

    /**
     * @returns Return true if it is possible to go to the sub-step
     */
    fun gotoSubStep(): Boolean

    /**
     * @returns Return true if it is possible to go to the next step
     */
    fun gotoNextStep(): Boolean

    /**
     * @returns Return true if it is possible to go to the parent step
     */
    fun gotoParentStep(): Boolean

}
