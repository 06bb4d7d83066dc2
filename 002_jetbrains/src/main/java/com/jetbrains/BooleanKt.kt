@file:JvmName("BooleanKt")

package com.jetbrains

inline fun <T> Boolean.then(value: T): B<T> = if (this) B(true, value) else B(false, null)
/**
 * The lambda runs only when the receiver is true.
 */
inline fun <T> Boolean.then(obtain: () -> T): B<T> = if (this) B(true, obtain()) else B(false, null)
/**
 * A true B holding null throws here.
 */
inline fun <T> B<T>.otherwise(value: T): T = if (this.bool) this.result!! else value
inline fun <T> B<T>.otherwise(obtain: () -> T): T = if (this.bool) this.result!! else obtain()
