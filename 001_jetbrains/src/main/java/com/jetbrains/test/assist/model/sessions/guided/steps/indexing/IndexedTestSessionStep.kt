/*
 * Pairs a session step with its position index and nesting depth.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.indexing

interface IndexedTestSessionStep {

    val index: Int
    val depth: Int
    val sessionStep: TestSessionStep

}
