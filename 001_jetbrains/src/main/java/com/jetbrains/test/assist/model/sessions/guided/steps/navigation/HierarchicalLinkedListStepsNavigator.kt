/*
 * Moves a cursor over a hierarchical linked list of session steps. A single reactive current node
 * is the shared state, and currentStep and the has-flags are derived from it with select. Each
 * goto method follows one link. When that link is null it returns false and leaves the cursor
 * unchanged; otherwise it replaces the node, so all the derived properties follow.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.navigation

import com.jetbrains.collections.HierarchicalLinkedList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.reactive.reactive
import com.jetbrains.reactive.select
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.IndexedTestSessionStep
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.TestSessionStep

class HierarchicalLinkedListStepsNavigator(list: HierarchicalLinkedList<TestSessionStep>) : StepsNavigator {

    /**
     * Starts at the list's first node and is written only by the goto methods.
     */
    private val currentNode = reactive(list.first)

    /**
     * Builds a new indexed view from the node's index, depth and value whenever the node changes.
     */
    override val currentStep: IProperty<IndexedTestSessionStep> = currentNode.select {
        InnerIndexedStep(it.index, it.depth, it.value)
    }

    override val hasSubStep = currentNode.select { it.sub != null }
    override val hasNextStep = currentNode.select { it.next != null }
    override val hasParentStep = currentNode.select { it.parent != null }

    override fun gotoSubStep(): Boolean {
        return currentNode.value.sub?.let { sub ->
            currentNode.value = sub
            true
        } ?: false
    }

    override fun gotoNextStep(): Boolean {
        return currentNode.value.next?.let { next ->
            currentNode.value = next
            true
        } ?: false
    }

    override fun gotoParentStep(): Boolean {
        return currentNode.value.parent?.let { parent ->
            currentNode.value = parent
            true
        } ?: false
    }

    private class InnerIndexedStep(
        override val index: Int,
        override val depth: Int,
        override val sessionStep: TestSessionStep
    ) : IndexedTestSessionStep
}
