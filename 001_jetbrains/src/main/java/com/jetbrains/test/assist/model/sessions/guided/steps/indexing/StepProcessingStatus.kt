/*
 * The states a step goes through, from not executed through executing to a result.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.indexing

enum class StepProcessingStatus {
    NotExecuted,
    Executing,
    Passed,
    Skipped,
    Failed
}
