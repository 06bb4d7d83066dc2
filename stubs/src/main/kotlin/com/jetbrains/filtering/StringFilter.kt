// Stand-in for the string matching library used by the test filters: only what this project calls.
package com.jetbrains.filtering

fun interface StringFilter {
    fun match(value: String): Boolean

    companion object {
        /** Matches a value equal to [expected]; a blank [expected] matches every value. */
        fun exactOrBlank(expected: String, ignoreCase: Boolean): StringFilter =
            StringFilter { expected.isBlank() || it.equals(expected, ignoreCase) }

        /** Matches a value that starts by [text]: for "windows", "windows10" and "windows" match, "win" does not. */
        fun startsBy(text: String, ignoreCase: Boolean): StringFilter =
            StringFilter { it.startsWith(text, ignoreCase) }
    }
}
