package com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.test.assist.model.sessions.guided.controllers.GuidedTestSpecificService

/**
 * The data requested from the user by the interactive step being processed.
 */
interface StepInteractionRequestsProvider : GuidedTestSpecificService {
    /** True while the request of the step is being prepared. */
    val isPreparing: IPropertyView<Boolean>
    val dataRequest: IPropertyView<UserInteractionRequestWithDeferredCustomizedResponse<*>>
}
