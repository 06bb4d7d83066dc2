// Stand-in for the time source of the journaling library: only what this project calls.
package com.jetbrains.time

/** Gives the time stamps of journal entries; open so another clock can be put in. */
open class Timer {
    /** Milliseconds since the epoch. */
    open fun now(): Long = System.currentTimeMillis()
}
