/*
 * Flattens a nested tree of test steps into a hierarchical linked list, mapping each step through
 * toHierarchyItem. It walks depth-first with a stack of iterators, one per nesting level: entering
 * a container pushes its iterator and appends its first step as a child, a further step on the
 * same level is appended as next, and an exhausted level is popped with the builder moved back to
 * the parent. An empty top-level container yields a one-item list holding a placeholder step.
 */
package com.jetbrains.test.assist.model.sessions.guided.steps.indexing

import com.jetbrains.collections.HierarchicalLinkedList
import com.jetbrains.collections.HierarchyLinkedListBuilder
import com.jetbrains.collections.emptyHierarchicalLinkedList
import com.jetbrains.tests.specification.steps.StepExecutionMode
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.TestStepsContainer
import java.util.Stack

fun <T : Any> TestStepsContainer.buildStepsHierarchy(toHierarchyItem: (TestCaseStep) -> T): HierarchicalLinkedList<T> {
    val iteratorsStack = Stack<Iterator<TestCaseStep>>()
    iteratorsStack.push(this.steps.iterator())

    fun currentIterator() = iteratorsStack.peek()

    if (!currentIterator().hasNext()) {
        val emptyStep = object : TestCaseStep(StepExecutionMode.Toggle, "no steps") {}
        return emptyHierarchicalLinkedList(toHierarchyItem(emptyStep))
    }

    var currentItem: TestCaseStep = currentIterator().next()
    val builder = HierarchyLinkedListBuilder.startFrom(toHierarchyItem(currentItem))

    //set to true if iterators stack has been popped in the previous iteration
    var isPoppedUp = false

    while (iteratorsStack.isNotEmpty()) {

        // After a pop, currentItem still holds the last step of the finished level, which was
        // already handled, so the descent check is skipped once.
        if (isPoppedUp) {
            isPoppedUp = false
        } else {
            //check if currently processed step has a sub-steps
            if (currentItem is TestStepsContainer) {
                iteratorsStack.push(currentItem.steps.iterator())

                // An empty container is pushed and popped at once, so it stays a leaf and the walk
                // goes on to its sibling.
                if (currentIterator().hasNext()) {
                    currentItem = currentIterator().next()
                    builder.appendChild(toHierarchyItem(currentItem))
                    continue
                } else {
                    //in case a sub-step is a container, but it's empty
                    iteratorsStack.pop()
                }
            }
        }

        // Trace for [A(a1, a2), B]: a1 is appended as a child of A, a2 as next, then gotoParent
        // and pop, then B is appended as next.
        if (currentIterator().hasNext()) {
            currentItem = currentIterator().next()
            builder.appendNext(toHierarchyItem(currentItem))
        } else {
            // The top level has no parent; popping it empties the stack and ends the loop.
            if (iteratorsStack.size > 1) {
                //do not go up in case when it's a top-level
                builder.gotoParent()
            }
            iteratorsStack.pop()
            isPoppedUp = true
        }

    }
    return builder.build()
}
