/*
 * Builds a tree of values where each node links to its next sibling, its first child (sub) and its
 * parent, and stores its insertion index and depth. A cursor marks the last touched node:
 * appendNext adds a sibling after it, appendChild adds a first child below it, and gotoParent
 * moves it up one level. build wraps the first node and the count in a read-only list whose
 * iterators walk the nodes depth first. For example, startFrom(A), appendChild(B), appendNext(C),
 * gotoParent(), appendNext(D) gives indexes 0 to 3, depths 0, 1, 1, 0, and iterates A, B, C, D.
 */
package com.jetbrains.collections

class HierarchyLinkedListBuilder<T> {

    companion object {
        /**
         * The constructor is private, so this is the only way to get a builder, and its first
         * value becomes node index 0 at depth 0.
         */
        fun <T> startFrom(value: T): HierarchyLinkedListBuilder<T> {

            return HierarchyLinkedListBuilder<T>().also {
                it.appendNext(value)
            }
        }
    }

    private lateinit var first: Node<T>

    /**
     * Cursor for the next append; null until the first appendNext.
     */
    private var mutableCurrent: Node<T>? = null

    private var count: Int = 0

    /**
     * Depth given to new nodes: appendChild raises it before creating the child, and gotoParent
     * lowers it.
     */
    private var depth = 0

    private constructor()

    fun appendNext(value: T) {

        val current = mutableCurrent

        if (current == null) {

            first = Node(value, count++, depth)
            mutableCurrent = first

        } else {

            val next = Node(value, count++, depth)
            connectNext(current, next)
            mutableCurrent = next
        }
    }

    fun appendChild(value: T) {

        // A node holds only one sub, so a second appendChild on the same node throws from the Node
        // setter; further children are added with appendNext from the first child.
        val current = mutableCurrent ?: throw IllegalStateException("Failed to add child node. Current node is null.")

        val subNode = Node(value, count++, ++depth)

        addSubNode(current, subNode)

        mutableCurrent = subNode
    }

    fun gotoParent() {

        val current = mutableCurrent ?: throw IllegalStateException("Failed to point to parent node. Current node is null.")

        --depth

        // The cast holds because every linked node is a Node made by this builder.
        mutableCurrent = current.parent as Node<T>?
    }

    fun build(): HierarchicalLinkedList<T> {

        mutableCurrent ?: throw IllegalStateException("Failed to build hierarchical linked list. Nothing to build.")

        // The list shares this builder's nodes, and count is the number of values appended so far.
        return InnerHierarchicalLinkedList(this.first, count)
    }

    private fun connectNext(node: MutableHierarchicalLinkedListNode<T>, next: MutableHierarchicalLinkedListNode<T>) {

        assert(node.next == null)
        assert(next.parent == null)

        node.next = next
        // Siblings share their owner as parent, so the iterator can climb from the last sibling
        // back to it.
        next.parent = node.parent
    }

    private fun addSubNode(node: MutableHierarchicalLinkedListNode<T>, subNode: MutableHierarchicalLinkedListNode<T>) {
        assert(node.sub == null)
        assert(subNode.parent == null)

        node.sub = subNode
        subNode.parent = node
    }

    class InnerHierarchicalLinkedList<T>(override val first: HierarchicalLinkedListNode<T>, override val count: Int): HierarchicalLinkedList<T> {

        override val nodes: Iterable<HierarchicalLinkedListNode<T>>
            get() = HierarchicalLinkedListNodesIterator()

        override fun iterator(): Iterator<T> {

            return HierarchicalLinkedListIterator(HierarchicalLinkedListNodesIterator())
        }

        private inner class HierarchicalLinkedListIterator(private val nodesIterator: HierarchicalLinkedListNodesIterator)
            : Iterable<T>, Iterator<T> {

            override fun iterator(): Iterator<T> {
                return this
            }

            override fun hasNext(): Boolean {

                return nodesIterator.hasNext()
            }

            override fun next(): T {

                return nodesIterator.next().value
            }
        }

        private inner class HierarchicalLinkedListNodesIterator : Iterator<HierarchicalLinkedListNode<T>>, Iterable<HierarchicalLinkedListNode<T>> {

            private var current: HierarchicalLinkedListNode<T> = first
            /**
             * true at the start makes the first next() return first without stepping; null means
             * the cursor must advance before the next answer.
             */
            private  var cachedHasNext: Boolean? = true

            override fun iterator(): Iterator<HierarchicalLinkedListNode<T>> {
                return this
            }

            // Depth-first step: descend into the sub node, otherwise climb up until a next sibling exists
            private fun moveNext(): Boolean {

                val sub = current.sub

                if (sub != null) {

                    this.current = sub

                    return true
                }

                // In the example above, at C there is no sub and no next, so the loop climbs to A
                // and then steps to A.next, which is D.
                while (current.next == null) {

                    current = current.parent ?: return false
                }

                this.current = current.next!!

                return true
            }

            override fun hasNext(): Boolean {

                val cached = cachedHasNext ?: moveNext()

                cachedHasNext = cached

                return cached
            }

            override fun next(): HierarchicalLinkedListNode<T> {

                val cached = cachedHasNext ?: moveNext()

                cachedHasNext = cached

                try {

                    return current
                }
                finally {

                    // Clearing the cache makes the following hasNext or next advance once, and
                    // repeated hasNext calls reuse the cached answer.
                    cachedHasNext = null
                }
            }
        }
    }

    interface MutableHierarchicalLinkedListNode<T> : HierarchicalLinkedListNode<T> {
        override var next: HierarchicalLinkedListNode<T>?
        override var sub: HierarchicalLinkedListNode<T>?
        override var parent: HierarchicalLinkedListNode<T>?
    }

    /**
     * Each link can be assigned only once; a second assignment throws IllegalStateException.
     */
    private class Node<T> : MutableHierarchicalLinkedListNode<T> {

        override val value: T

        override var next: HierarchicalLinkedListNode<T>? = null
            set(value) {

                if (field != null)
                    throw IllegalStateException("Failed to set 'next' property value. Value can be set only once.")

                field = value
            }

        override var sub: HierarchicalLinkedListNode<T>? = null
            set(value) {

                if (field != null)
                    throw IllegalStateException("Failed to set 'sub' property value. Value can be set only once.")

                field = value
            }

        override var parent: HierarchicalLinkedListNode<T>? = null
            set(value) {

                if (field != null)
                    throw IllegalStateException("Failed to set 'parent' property value. Value can be set only once.")

                field = value
            }

        override val index: Int

        override val depth: Int

        constructor(value: T, index: Int, depth: Int) {

            this.value = value
            this.index = index
            this.depth = depth
        }
    }
}
