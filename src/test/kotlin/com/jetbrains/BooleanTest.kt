/*
 * Checks the Boolean then/otherwise extensions: which value or fallback is chosen, including a
 * chosen null; that the lambda forms evaluate only the branch taken; and that otherwise called
 * directly on a Boolean runs its block only for false.
 */
package com.jetbrains

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.fail

class BooleanTest {

    @Test
    fun `then-otherwise gives the value for true and the fallback for false`() {
        assertEquals("yes", true.then("yes").otherwise("no"))
        assertEquals("no", false.then("yes").otherwise("no"))
        assertEquals(2, (1 > 2).then(1).otherwise(2))
        // a chosen null is a value like any other
        assertNull(true.then<String?>(null).otherwise("no"))
        assertNull(true.then<String?> { null }.otherwise<String?> { "no" })
    }

    @Test
    fun `the lambda forms run only the branch taken`() {
        // fail throws inside the lambda, so the test breaks if the branch not taken is evaluated.
        assertEquals("yes", true.then { "yes" }.otherwise<String> { fail("fallback computed") })
        assertEquals("no", false.then<String> { fail("value computed") }.otherwise<String> { "no" })
    }

    @Test
    fun `the inverted otherwise runs its block only for false`() {
        // The chained calls below show the block's result winning over a later fallback only when
        // the receiver is false.
        assertEquals(B(true, "ran"), false.otherwise { "ran" })
        assertEquals(B<String>(false, null), true.otherwise<String> { fail("ran for true") })
        assertEquals("ran", false.otherwise { "ran" }.otherwise("fallback"))
        assertEquals("fallback", true.otherwise { "ran" }.otherwise("fallback"))
    }
}
