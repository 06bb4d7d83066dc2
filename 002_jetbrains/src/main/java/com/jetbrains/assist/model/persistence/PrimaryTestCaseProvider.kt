/*
 * Holds one test case from callers; each suggest replaces the last one, and null means none was
 * suggested yet.
 */
package com.jetbrains.assist.model.persistence

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.tests.specification.TestCase

class PrimaryTestCaseProvider(private val lifetime: Lifetime) {

    private var primaryTestCase: TestCase? = null

    fun getPrimaryTestCase(): TestCase? = primaryTestCase

    fun suggest(test: TestCase) {
        primaryTestCase = test
    }



}
