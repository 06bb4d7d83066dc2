/*
 * Chains a conditional: then packs the Boolean and value into a B; otherwise returns that value if
 * true, else the fallback.
 */
@file:JvmName("BooleanKt")

package com.jetbrains

inline fun <T> Boolean.then(value: T): B<T> = if (this) B(true, value) else B(false, null)
/**
 * obtain runs only when the receiver is true.
 */
inline fun <T> Boolean.then(obtain: () -> T): B<T> = if (this) B(true, obtain()) else B(false, null)
/**
 * A true B holding null gives null here.
 */
inline fun <T> B<T>.otherwise(value: T): T = if (this.bool) this.result as T else value
/**
 * obtain runs only when the B is false.
 */
inline fun <T> B<T>.otherwise(obtain: () -> T): T = if (this.bool) this.result as T else obtain()
