package com.jetbrains.collections

import java.util.Collections
import java.util.IdentityHashMap

/**
 * A read-only copy: later changes of the receiver do not show in it, and it cannot be changed.
 */
fun <T> Iterable<T>.toUnmodifiableList(): List<T> = Collections.unmodifiableList(toList())

fun <K, V> Map<K, V>.toUnmodifiableMap(): Map<K, V> = Collections.unmodifiableMap(toMap())

/**
 * A map that compares keys by identity (===), so equal but distinct keys get entries of their own.
 */
fun <K, V> identityMapOf(): MutableMap<K, V> = IdentityHashMap()
