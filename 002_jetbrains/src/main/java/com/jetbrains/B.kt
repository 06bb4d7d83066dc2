package com.jetbrains

/**
 * When bool is true, result must be non-null, because otherwise asserts it.
 */
data class B<T>(val bool: Boolean, val result: T?)
