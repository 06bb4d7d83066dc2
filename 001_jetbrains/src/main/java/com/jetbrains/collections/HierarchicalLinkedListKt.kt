/*
 * Creates a list holding one node whose value is the given emptyValue, with depth and index 0 and
 * no links, so count is 1. The first init block builds that node before the second init block puts
 * it into nodes; Kotlin runs the two blocks in order. Its iterator yields emptyValue once and then
 * reports no more items.
 */
@file:JvmName("HierarchicalLinkedListKt")

package com.jetbrains.collections

fun <T> emptyHierarchicalLinkedList(emptyValue:T): HierarchicalLinkedList<T> {

    return object : HierarchicalLinkedList<T> {

    override val first: HierarchicalLinkedListNode<T>

    init {
        first = object: HierarchicalLinkedListNode<T> {
        override val index: Int
            get() = 0

        override val depth: Int
            get() = 0

        override val value: T
        get() = emptyValue

        override val next: HierarchicalLinkedListNode<T>?
            get() = null

        override val sub: HierarchicalLinkedListNode<T>?
            get() = null

        override val parent: HierarchicalLinkedListNode<T>?
            get() = null
        }
    }
    override val count: Int
    get() = 1
    override val nodes: Iterable<HierarchicalLinkedListNode<T>>

    /**
     * Must stay after the init block that sets first, or the list would capture an unset node.
     */
    init {
        this.nodes = arrayListOf(this.first)
    }

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            private var isOver = false
            override operator fun hasNext():Boolean {
                return !isOver
            }

            override operator fun next():T {
                if (isOver) {
                    // A second next() throws instead of repeating emptyValue.
                    throw Exception("Failed to iterate collection. No more items exist")
                }
                isOver = true
                return emptyValue
            }
        }
    }
}
}
