package com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive

/**
 * The predefined answers a user gives to a guided step.
 */
enum class Answer {
    Done,
    Continue,
    Skip,
    Confirm,
    CancelAndContinue,
    CancelAndSkip,
    Complete
}
