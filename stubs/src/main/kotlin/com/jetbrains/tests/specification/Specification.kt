// Stand-in for the test specification API that bundles are written against: only what this project calls.
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.icons.IconProvider
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver
import java.net.URL
import java.nio.file.Path

interface TestSpecificationElement { val title: String }
interface TagProvider { val tags: Set<String> }
interface MetadataProvider { val metadata: Map<String, String> }
interface TestCaseContainer { val testCases: List<TestCase> }
interface TestSuiteContainer { val suites: Collection<TestSuite> }

/** Identifier of a suite or test, e.g. "ui.login.Login". */
data class TsfId(val value: String) { override fun toString() = value }

/** Suites, tests and plans: a title (the simple class name by default), an id, tags, metadata and an icon. */
abstract class TestSpecificationItem(title: String?, val locationTag: String?) :
    TestSpecificationElement, TagProvider, MetadataProvider, IconProvider {
    override val title: String = title ?: javaClass.simpleName
    private var explicitId: String? = null
    private val tagSet = linkedSetOf<String>()
    private val metadataMap = linkedMapOf<String, String>()
    override val tags: Set<String> get() = tagSet
    override val metadata: Map<String, String> get() = metadataMap
    override var iconUrl: String? = null

    /** The id given by [id], else one derived from the title. */
    val id: TsfId get() = TsfId(explicitId ?: defaultId())
    fun id(value: String) { explicitId = value }
    fun tag(vararg names: String) { tagSet += names }
    fun metadata(key: String, value: String) { metadataMap[key] = value }
    protected open fun defaultId(): String = title
}

/** Subclasses in bundle jars have a no-argument constructor and declare their tests in it. */
open class TestSuite(title: String? = null, locationTag: String? = null) : TestSpecificationItem(title, locationTag), TestCaseContainer {
    private val testCaseList = mutableListOf<TestCase>()
    override val testCases: List<TestCase> get() = testCaseList
    override val suite: TestSuite get() = this
    var containingBundlePath: Path? = null

    /** Finds a resource next to the suite's class, as [Class.getResource] does. */
    open fun getResource(path: String): URL? = javaClass.getResource(path)
    fun <T : TestCase> add(testCase: T): T = testCase.also { it.suite = this; testCaseList += it }
    override fun defaultId(): String = if (javaClass == TestSuite::class.java) title else javaClass.name
}

open class TestCase(title: String? = null, locationTag: String? = null) : TestSpecificationItem(title, locationTag), InstructionStepsReceiver {
    private val stepList = mutableListOf<TestCaseStep>()
    override val steps: List<TestCaseStep> get() = stepList
    override var suite: TestSuite? = null
        internal set

    override fun <T : TestCaseStep> step(step: T): T = step.also { it.parent = this; stepList += it }
    override fun defaultId(): String = suite?.let { "${it.id}.$title" } ?: title
}

open class TestPlan(title: String? = null, locationTag: String? = null) : TestSpecificationItem(title, locationTag), TestCaseContainer {
    private val testCaseList = mutableListOf<TestCase>()
    override val testCases: List<TestCase> get() = testCaseList
    override val suite: TestSuite? get() = null

    fun include(vararg testCases: TestCase) { testCaseList += testCases }
}

/** Adds a test case to the suite, builds its steps with [init] and returns it. */
fun TestSuite.test(title: String, locationTag: String? = null, init: TestCase.() -> Unit = {}): TestCase =
    add(TestCase(title, locationTag)).apply(init)
