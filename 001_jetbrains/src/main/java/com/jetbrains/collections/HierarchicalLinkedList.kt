/*
 * Read-only tree of values, exposing its first node, count and nodes.
 */
package com.jetbrains.collections

interface HierarchicalLinkedList<T> : Iterable<T> {

    val first: HierarchicalLinkedListNode<T>

    val count: Int

    val nodes: Iterable<HierarchicalLinkedListNode<T>>
}
