/*
 * A tree node with a value, insertion index, depth and optional links.
 */
package com.jetbrains.collections

interface HierarchicalLinkedListNode<out T> {

    val index: Int
    val depth: Int

    val value: T

    val next: HierarchicalLinkedListNode<T>?

    val sub: HierarchicalLinkedListNode<T>?

    val parent: HierarchicalLinkedListNode<T>?
}
