package com.jetbrains.test.assist.model.sessions.guided.steps.navigation

import com.jetbrains.collections.HierarchicalLinkedList
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.TestSessionStep

/**
 * A navigator over the steps hierarchy, starting at its first step.
 */
fun HierarchicalLinkedList<TestSessionStep>.getNavigator(): StepsNavigator = HierarchicalLinkedListStepsNavigator(this)
