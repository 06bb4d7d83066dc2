/*
 * Checks how BundleLoader turns a jar into suites, plans and processing units. Each test packs a
 * jar with buildBundle from the classes declared here and from Markdown text, sometimes patches
 * the jar afterwards, then loads it and checks the result. Steps are compared as strings made by
 * show. The loader's log output is captured with logged, so a test can check what was skipped and
 * why.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.buildBundle
import com.jetbrains.test.steps.processing.StepProcessingUnit
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.steps.DecomposableTestCaseStep
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.automated.AttachFileStep
import com.jetbrains.tests.specification.steps.automated.ExecuteCommandStep
import com.jetbrains.tests.specification.steps.manual.act
import com.jetbrains.tests.specification.steps.toggles.ScreenCastStep
import com.jetbrains.tests.specification.test
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Logger
import org.apache.log4j.spi.LoggingEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CompiledLoginSuite : TestSuite("Login") {
    init { test("Compiled sign in") { act("Press the button") } }
}
/**
 * Both have the same title as the Markdown suite in a.md. The sort test expects A before B, by
 * class name, although B is packed first.
 */
class SameTitleB : TestSuite("Same")
class SameTitleA : TestSuite("Same")
class BundlePlan : TestPlan("Plan")
class BundleCase : TestCase("Case")
class BundleUnit : StepProcessingUnit { override fun isAcceptable(step: TestCaseStep) = false }
/** Not an element and without a no-argument constructor: loading must not instantiate it. */
class NotAnElement(val value: Int)
/** A shared base of suites: loading must skip it, as it can have no instance. */
abstract class BaseSuite : TestSuite("Base")

class BundleTest {
    /**
     * Packed into the first test's bundle, yet the expected suites are only Checkout and Login, so
     * this nested class must not turn up as a suite.
     */
    class NestedSuite : TestSuite("Nested")

    @Test
    fun `a bundle gives its compiled elements and its Markdown suites`(@TempDir folder: Path) {
        /**
         * The jar mixes the element kinds with classes that must be left out, and adds one
         * Markdown file in a subfolder, so a single load covers both readers.
         */
        val path = buildBundle(
            folder.resolve("sample.bundle"),
            listOf(CompiledLoginSuite::class, BundlePlan::class, BundleCase::class, BundleUnit::class, NotAnElement::class, NestedSuite::class, BaseSuite::class),
            mapOf("docs/checkout.md" to "# Checkout\n## Pay\n- Pay by card\n")
        )
        val bundle = BundleLoader().load(path) as CompiledBundle
        assertEquals("sample.bundle", bundle.name)
        /**
         * Compiled and Markdown suites come back in one list sorted by title, so Checkout, from
         * Markdown, precedes Login, from the class. The destructuring below relies on that order.
         */
        assertEquals(listOf("Checkout", "Login"), bundle.suites.map { it.title })
        val (markdown, compiled) = bundle.suites.toList()
        assertTrue(compiled is CompiledLoginSuite)
        assertEquals(listOf("Compiled sign in"), compiled.testCases.map { it.title })
        assertTrue(bundle.suites.all { it.containingBundlePath == path })
        /**
         * The entry path becomes the prefix, with slashes turned into dots and .md dropped, and
         * the heading follows: docs/checkout.md and Checkout give docs.checkout.Checkout.
         */
        assertEquals("docs.checkout.Checkout", markdown.id.value)
        assertEquals("docs/checkout.md:1", markdown.locationTag)
        assertEquals(listOf("docs/checkout.md:2"), markdown.testCases.map { it.locationTag })
        assertEquals(listOf("TestCaseAction:Pay by card"), markdown.testCases.single().steps.map { it.show() })
        assertTrue(bundle.plans.single() is BundlePlan)
        assertTrue(bundle.processingUnits.single() is BundleUnit)
    }

    @Test
    fun `list items become steps typed by their leading tag, nested lists become sub-steps`(@TempDir folder: Path) {
        // Covers backtick tags and the bracket form, and a backticked word that is not first,
        // which stays in the action's text. It also covers indented items that become sub-steps, a
        // tag in the wrong case, and two tags that still make steps but are logged as unsupported.
        val markdown = """
            # Login
            ## Sign in
            - `arrange` Open the app
              - Wait for the window
              - `screenshot` Window shown
            - Type `user` name
            - `assert` Greeting shows
            - [command] echo hi
            - `attachFile` logs/app.log
            - `screencast` Main
              - `act` Click
            - `Assert` Capitalised
            - `script` Run
            - `execute` Run code
        """.trimIndent()
        val path = buildBundle(folder.resolve("a.bundle"), files = mapOf("login.md" to markdown))
        val (bundle, messages) = logged { BundleLoader().load(path) }
        val steps = bundle.suites.single().testCases.single().steps
        // `Assert` is not a known tag, so its item becomes a plain action with the tag removed.
        // `script` and `execute` still give their step kinds, and the messages checked below show
        // each of them was logged.
        assertEquals(
            listOf(
                "TestCaseArrangement:Open the app[TestCaseAction:Wait for the window, ScreenshotStep:Window shown]",
                "TestCaseAction:Type `user` name",
                "TestCaseAssertion:Greeting shows",
                "ExecuteCommandStep:echo hi",
                "AttachFileStep:logs/app.log",
                "ScreenCastStep:Main[TestCaseAction:Click]",
                "TestCaseAction:Capitalised",
                "ExecutableTestCaseStep:Run",
                "CodeAutomatedTestCaseStep:Run code",
            ),
            steps.map { it.show() }
        )
        assertTrue(messages.any { "Unrecognized tag" in it && "Assert" in it }, messages.toString())
        assertTrue(messages.any { "\"script\" tag is not supported" in it }, messages.toString())
        assertTrue(messages.any { "\"execute\" tag is not supported" in it }, messages.toString())
    }

    @Test
    fun `steps outside a test are dropped`(@TempDir folder: Path) {
        // Items before the first # heading, or between a # and its first ## heading, have no test
        // to join, so only the items under One and Two survive.
        val markdown = """
            - Before any suite
            # First
            - Before any test
            ## One
            - In one
            # Second
            - Before the second suite's tests
            ## Two
            - In two
        """.trimIndent()
        val path = buildBundle(folder.resolve("a.bundle"), files = mapOf("steps.md" to markdown))
        val suites = BundleLoader().load(path).suites
        assertEquals(
            listOf(listOf("TestCaseAction:In one"), listOf("TestCaseAction:In two")),
            suites.map { suite -> suite.testCases.single().steps.map { it.show() } }
        )
    }

    @Test
    fun `suites are sorted by title, then by class name`(@TempDir folder: Path) {
        val path = buildBundle(
            folder.resolve("a.bundle"), listOf(SameTitleB::class, SameTitleA::class, CompiledLoginSuite::class),
            mapOf("b.md" to "# Zeta\n# Alpha\n", "a.md" to "# Same\n")
        )
        val suites = BundleLoader().load(path).suites
        assertEquals(listOf("Alpha", "Login", "Same", "Same", "Same", "Zeta"), suites.map { it.title })
        // b.md gives two suites, Zeta and Alpha. The three Same suites are ordered by class name:
        // bundles.SameTitleA, then bundles.SameTitleB, then tests.specification.TestSuite for the
        // Markdown suite, since assist sorts before tests.
        assertEquals(
            listOf(SameTitleA::class.java, SameTitleB::class.java, TestSuite::class.java),
            suites.filter { it.title == "Same" }.map { it.javaClass }
        )
    }

    @Test
    fun `a class or Markdown file that cannot be read is logged and skipped`(@TempDir folder: Path) {
        val path = buildBundle(folder.resolve("a.bundle"), listOf(CompiledLoginSuite::class), mapOf("good.md" to "# Good\n"))
        // The entries are written through a zip file system because buildBundle stores a class
        // only under its own name and encodes all text itself.
        FileSystems.newFileSystem(path).use { zip ->
            // bytes of another class under this name: the class loader refuses it
            Files.createDirectories(zip.getPath("broken"))
            Files.write(zip.getPath("broken/Suite.class"), bytesOf(CompiledLoginSuite::class.java))
            // A heading followed by bytes that cannot be decoded as text, so reading this one file
            // fails with a Malformed message.
            Files.write(zip.getPath("bad.md"), byteArrayOf('#'.code.toByte(), ' '.code.toByte(), 0xC3.toByte(), 0x28))
        }
        val (bundle, messages) = logged { BundleLoader().load(path) }
        // Each failure costs only its own entry: the good Markdown file and the intact class still
        // load.
        assertEquals(listOf("Good", "Login"), bundle.suites.map { it.title })
        assertTrue(messages.any { "broken/Suite" in it }, messages.toString())
        assertTrue(messages.any { "Malformed" in it }, messages.toString())

        // a bundle whose Markdown cannot be read at all still gives its compiled suites
        val unreadable = buildBundle(folder.resolve("b.bundle"), listOf(CompiledLoginSuite::class), mapOf("../up.md" to "# Up\n"))
        val (compiledOnly, errors) = logged { BundleLoader().load(unreadable) }
        assertSame(CompiledLoginSuite::class.java, compiledOnly.suites.single().javaClass)
        assertTrue(errors.any { "Failed to read markdown" in it }, errors.toString())
    }

    /**
     * Reads a class file through the class's own loader; the !! fails the test at once if the
     * resource is absent.
     */
    private fun bytesOf(type: Class<*>) =
        type.classLoader.getResourceAsStream(type.name.replace('.', '/') + ".class")!!.use { it.readBytes() }

    /**
     * Renders a step as its simple class name, a colon and its main text. When it has sub-steps,
     * they follow in List.toString form, e.g. ScreenCastStep:Main[TestCaseAction:Click].
     */
    private fun TestCaseStep.show(): String {
        // The main text is the field each step kind acts on, so a wrong path, command or window
        // name shows up in the comparison, not only a wrong title.
        val text = when (this) {
            is AttachFileStep -> path
            is ExecuteCommandStep -> getCommandToRun()
            is ScreenCastStep -> windowName
            else -> title
        }
        val children = (this as? DecomposableTestCaseStep)?.steps.orEmpty()
        return "${javaClass.simpleName}:$text" + if (children.isEmpty()) "" else children.map { it.show() }.toString()
    }

    /** Runs [block], returning its result and the messages the bundle classes logged meanwhile. */
    private fun <T> logged(block: () -> T): Pair<T, List<String>> {
        val messages = mutableListOf<String>()
        val appender = object : AppenderSkeleton() {
            override fun append(event: LoggingEvent) { messages += event.renderedMessage.orEmpty() }
            override fun close() {}
            override fun requiresLayout() = false
        }
        // Only events sent through the BundleLoader logger reach the appender.
        val logger = Logger.getLogger(BundleLoader::class.java)
        logger.addAppender(appender)
        try {
            return block() to messages
        } finally {
            // Removing the appender in finally stops later tests from adding to this list, even
            // when block throws.
            logger.removeAppender(appender)
        }
    }
}
