package com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.test.assist.model.sessions.guided.controllers.GuidedTestSpecificService

/**
 * The actions offered to the user for the step being processed; null when an action is not offered.
 */
interface GuidedTestInteractionRequestsProvider : GuidedTestSpecificService {
    val primaryAction: IPropertyView<UserInteractionRequestWithPredefinedResponse<Answer>?>
    val secondaryAction: IPropertyView<UserInteractionRequestWithPredefinedResponse<Answer>?>
    val skipAction: IPropertyView<UserInteractionRequestWithPredefinedResponse<Answer>?>
    val completeProcessingAction: IPropertyView<UserInteractionRequestWithPredefinedResponse<Answer>?>
}
