/*
 * Kotlin-side ternary: then pairs the value with true when the receiver holds, else false with
 * null; otherwise returns it or the fallback, so false.then(1).otherwise(2) yields 2.
 */
package com.jetbrains

inline fun <T> Boolean.then(value: T): B<T> {
    return if (this) B(true, value) else B(false, null)
}

inline fun <T> Boolean.then(obtain: () -> T): B<T> {
    return if (this) B(true, obtain()) else B(false, null)
}

inline fun <T> B<T>.otherwise(value: T): T {
    return if (bool) result as T else value
}

inline fun <T> B<T>.otherwise(obtain: () -> T): T {
    return if (bool) result as T else obtain()
}

/**
 * Inverted form: the block runs only when the receiver is false, and its result is paired with
 * true so a following otherwise returns it.
 */
inline fun <T> Boolean.otherwise(block: () -> T): B<T> {
    return if (!this) B(true, block()) else B(false, null)
}
