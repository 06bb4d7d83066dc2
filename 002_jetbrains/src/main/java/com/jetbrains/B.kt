package com.jetbrains

/**
 * When bool is true, result is the chosen value, which otherwise returns as it is, null included.
 */
data class B<T>(val bool: Boolean, val result: T?)
