/*
 * Holds the most recently suggested test case; each suggest call replaces the previous one.
 */
package com.jetbrains.assist.model.persistence

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.tests.specification.TestCase

class PrimaryTestCaseProvider(private val lifetime: Lifetime) {
  var primaryTestCase: TestCase? = null
    private set

  fun suggest(test: TestCase) {
    primaryTestCase = test
  }
}
