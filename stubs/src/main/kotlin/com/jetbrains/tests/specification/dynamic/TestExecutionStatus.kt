// Stand-in for the test specification API that bundles are written against: only what this project calls.
package com.jetbrains.tests.specification.dynamic

/** An outcome a tester can give a test, e.g. "passed"; statuses with the same [id] are equal. */
open class TestExecutionStatus(val id: String, val title: String = id) {
    override fun equals(other: Any?) = other is TestExecutionStatus && other.id == id
    override fun hashCode() = id.hashCode()
    override fun toString() = title
}
