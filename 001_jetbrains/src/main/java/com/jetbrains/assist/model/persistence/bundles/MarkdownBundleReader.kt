/*
 * Turns the Markdown files of a zipped bundle into test suites, test cases and steps.
 * readMarkdownBasedTestSuites opens the bundle as a zip file system and reads the text of each
 * file the visitor passes on, keyed by path. It then parses each text with flexmark and hands it
 * to parseMarkdown, which walks the top-level nodes. A level-1 heading starts a suite, a level-2
 * heading adds a case to it, and list items become steps on the current case. The first inline
 * code span or empty link reference of an item picks the step type through TestCaseStepType.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.collections.toUnmodifiableList
import com.jetbrains.io.Utils
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.test
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.TestStepsReceiver
import com.jetbrains.tests.specification.steps.automated.AttachFileStep
import com.jetbrains.tests.specification.steps.automated.CodeAutomatedTestCaseStep
import com.jetbrains.tests.specification.steps.automated.ExecutableTestCaseStep
import com.jetbrains.tests.specification.steps.automated.ExecuteCommandStep
import com.jetbrains.tests.specification.steps.automated.ScreenshotStep
import com.jetbrains.tests.specification.steps.automated.attachFile
import com.jetbrains.tests.specification.steps.automated.command
import com.jetbrains.tests.specification.steps.automated.execute
import com.jetbrains.tests.specification.steps.automated.screenshot
import com.jetbrains.tests.specification.steps.automated.script
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver
import com.jetbrains.tests.specification.steps.manual.TestCaseAction
import com.jetbrains.tests.specification.steps.manual.TestCaseArrangement
import com.jetbrains.tests.specification.steps.manual.TestCaseAssertion
import com.jetbrains.tests.specification.steps.manual.act
import com.jetbrains.tests.specification.steps.manual.arrange
import com.jetbrains.tests.specification.steps.manual.assert as assertStep
import com.jetbrains.tests.specification.steps.toggles.ScreenCastStep
import com.jetbrains.tests.specification.steps.toggles.screencast
import com.vladsch.flexmark.ast.Code
import com.vladsch.flexmark.ast.Document
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ast.HtmlCommentBlock
import com.vladsch.flexmark.ast.LinkRef
import com.vladsch.flexmark.ast.ListBlock
import com.vladsch.flexmark.ast.ListItem
import com.vladsch.flexmark.ast.Node
import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.parser.Parser
import org.apache.log4j.Logger
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.ProviderNotFoundException
import kotlin.reflect.KCallable

class MarkdownBundleReader {
    companion object {
        /**
         * The logger is named after BundleLoader, so this reader's messages appear under that
         * class's logger.
         */
        private val LOGGER = Logger.getLogger(BundleLoader::class.java)
    }

    /**
     * All file text is read while the zip file system is open; parsing and suite building run only
     * after it has been closed.
     */
    fun readMarkdownBasedTestSuites(bundlePath: Path): List<TestSuite> {

        return try {
            val rawMarkdownContent = mutableMapOf<Path, String>()
            // I/O errors passed to this handler are only logged, not rethrown, so they do not end
            // this method.
            processMarkdownInBundle(bundlePath, errorHandler = object : MarkdownFileVisitErrorHandler<IOException> {
                override fun onError(error: IOException) {
                    LOGGER.error(error)
                }
            }) { file ->
                rawMarkdownContent[file] = Files.newBufferedReader(file).use { it.readText() }
            }

            // One parser instance is reused for every document.
            val parser = Parser.builder().build()

            val documents = rawMarkdownContent.mapValues {
                parser.parse(it.value)
            }

            // Suites from all files are flattened into one list, file by file in visit order.
            buildList<TestSuite> {
                for ((relativePath, document) in documents) {
                    parseMarkdown(bundlePath, relativePath, document).let {
                        addAll(it)
                    }
                }
            }.toUnmodifiableList()
        } catch (e: ProviderNotFoundException) {
            throw MarkdownBasesTestSpecificationReadError("Failed to read markdown test specification from bundle file.", e)
        } catch (e: IOException) {
            throw MarkdownBasesTestSpecificationReadError("Failed to read markdown test specification from bundle file.", e)
        }
    }

    private fun processMarkdownInBundle(
        bundlePath: Path,
        errorHandler: MarkdownFileVisitErrorHandler<IOException>,
        markdownConsumer: (Path) -> Unit,
    ) {
        // The file system is closed by use once the walk ends; single() throws if the archive
        // exposes anything other than exactly one root.
        Utils.newZipFileSystem(bundlePath).use { fileSystem ->
            val rootDirectory = fileSystem.rootDirectories.single()
            Files.walkFileTree(rootDirectory,
                MarkdownFileVisitor(rootDirectory, markdownConsumer, errorHandler))
        }
    }

    /**
     * Only direct children of the document are visited; nested lists are handled by
     * parseMarkdownList. Suite and case state is local to each call, so files never share it.
     */
    fun parseMarkdown(bundlePath: Path, relativePath: Path, document: Document): List<TestSuite> {
        // Separators become '/' so tags and ids look the same on every OS; e.g. "suites/login.md"
        // with a suite titled "Smoke" gets the id "suites.login.Smoke".
        val canonicalRelativePath = relativePath.toString().replace(File.separatorChar, '/')
        val testSuites = mutableListOf<TestSuite>()
        var element = document.firstChild
        var currentTestSuite: TestSuite? = null
        var currentTestCase: TestCase? = null

        while (element != null) {
            when (element) {
                is Heading -> {
                    // Headings of level 3 and deeper match no branch and are skipped without a
                    // warning.
                    when (element.level) {
                        1 -> {
                            // flexmark line numbers start at 0, hence the +1 in location tags.
                            TestSuite(
                                title = element.text.toString(),
                                locationTag = "$canonicalRelativePath:${element.lineNumber + 1}"
                            ).let { testSuite: TestSuite ->
                                testSuite.id(
                                    "${canonicalRelativePath.substring(0, canonicalRelativePath.lastIndexOf('.')).replace('/', '.')}.${testSuite.title}")
                                testSuite.containingBundlePath = bundlePath
                                testSuites.add(testSuite)
                                currentTestSuite = testSuite
                                // Clearing the case makes lists that sit between a suite heading
                                // and its first level-2 heading get dropped.
                                currentTestCase = null
                            }
                        }

                        2 -> {
                            // A level-2 heading before any level-1 heading is ignored; if test
                            // returns null, the current case keeps its previous value.
                            currentTestSuite?.let { testSuite ->
                                testSuite.test(
                                    (element as Heading).text.toString(),
                                    locationTag = "$canonicalRelativePath:${element.lineNumber + 1}"
                                )?.let { testCase ->
                                    currentTestCase = testCase
                                }
                            }
                        }
                    }
                }

                is ListBlock -> {
                    // Lists are parsed even when no case is current, but their steps are then
                    // discarded.
                    parseMarkdownList(relativePath, element).forEach { stepDefinition ->
                        currentTestCase?.step(stepDefinition)
                    }
                }
                is HtmlCommentBlock -> {}
                else -> {
                    // A local function gives the log and the assertion the same text; the
                    // assertion only fires when JVM assertions are enabled.
                    fun message() = "Unrecognized Markdown node of type ${element::class.java.simpleName} at $canonicalRelativePath:${element.lineNumber + 1}"
                    LOGGER.warn(message())
                    assert(false) { message() }
                }
            }

            element = element.next
        }

        return testSuites.toUnmodifiableList()
    }

    /**
     * Returns the paragraph text and its step type. For "`assert` Window is visible", the code
     * span at index 0 sets ASSERT and becomes "", so the result after trimming is "Window is
     * visible" to ASSERT.
     */
    fun parseMarkdownParagraph(paragraph: Paragraph): Pair<String, TestCaseStepType> {
        // Paragraphs without a leading tag become ACT steps.
        var testCaseStepType = TestCaseStepType.ACT
        val content = paragraph.children.mapIndexed { index, node ->
            when (node) {
                is SoftLineBreak -> " "
                is Code -> {
                    // Only the first child can be a tag; later code spans keep their full source,
                    // backticks included, because chars covers the whole span.
                    if (index == 0) {
                        testCaseStepType = toTestCaseStepType(node.text.toString())
                        ""
                    } else {
                        node.chars.toString()
                    }
                }

                is LinkRef -> {
                    // A link reference counts as a tag only at index 0 and only with empty text;
                    // its reference string is looked up like a code tag.
                    if (index == 0 && node.text.isEmpty()) {
                        testCaseStepType = toTestCaseStepType(node.reference.toString())
                        ""
                    } else {
                        node.chars.toString()
                    }
                }

                else -> node.chars.toString()
            }
        }.joinToString("")
            .trim()
        return content to testCaseStepType
    }

    /**
     * Each paragraph in a list item becomes its own step. A nested list attaches its steps to the
     * item's most recent step, and only if that step is a TestStepsReceiver; otherwise they are
     * dropped.
     */
    private fun parseMarkdownList(relativePath: Path, markdownList: ListBlock): List<TestCaseStep> {
        return buildList<TestCaseStep> {
            // Parse the TestSteps of each list item
            for (listItem in markdownList.childIterator) {
                // Reset per item so a nested list can never attach to a step from an earlier item,
                // and a nested list before any paragraph is dropped.
                var currentTestCaseStep: TestCaseStep? = null
                for (child in (listItem as ListItem).children) {
                    if (child is Paragraph) {
                        val paragraphContent = parseMarkdownParagraph(child).first
                        val testCaseStepType = parseMarkdownParagraph(child).second

                        testCaseStepType.newTestCaseStepInstance(paragraphContent).also {
                            add(it)
                            currentTestCaseStep = it
                        }
                    } else if (child is ListBlock) {
                        // Recursion builds nested steps bottom-up, so deeper levels are complete
                        // before they are attached.
                        val childSteps = parseMarkdownList(relativePath, child)

                        for (childStep in childSteps) {
                            (currentTestCaseStep as? TestStepsReceiver)?.step(childStep)
                        }
                    } else {
                        LOGGER.warn("Unrecognized Markdown node of type ${child::class.java.simpleName} at $relativePath:${child.lineNumber + 1}")
                    }
                }
            }
        }.toUnmodifiableList()
    }

    private fun toTestCaseStepType(tag: String): TestCaseStepType {
        // Lookup matches on the tag, which is the builder function's name, e.g. "attachFile"
        // selects ATTACH_FILE; unknown tags fall back to ACT with a warning.
        return TestCaseStepType.values().singleOrNull { it.tag == tag }
            ?:
                run {
                    LOGGER.warn("Unrecognized tag: \"$tag\"")
                    TestCaseStepType.ACT
                }
    }

    /**
     * Each entry's callable is used only for its name, which serves as the Markdown tag;
     * newTestCaseStepInstance builds the step from the paragraph text.
     */
    enum class TestCaseStepType(protected open val callable: KCallable<TestCaseStep>) {
        SCRIPT(TestStepsReceiver::script) {
            override fun newTestCaseStepInstance(title: String): ExecutableTestCaseStep {
                // The step gets an empty body, so it does nothing when executed; the warning marks
                // the tag as unsupported.
                return ExecutableTestCaseStep(title) {}.also {
                    LOGGER.warn("The \"$tag\" tag is not supported in Markdown.")
                }
            }
        },
        ATTACH_FILE(TestStepsReceiver::attachFile) {
            override fun newTestCaseStepInstance(path: String): AttachFileStep {
                // The paragraph text is taken as the file path, with an empty title.
                return AttachFileStep("", path)
            }
        },
        COMMAND(TestStepsReceiver::command) {
            override fun newTestCaseStepInstance(args: String): ExecuteCommandStep {
                // The whole paragraph text is returned as the command arguments, with an empty
                // title.
                return ExecuteCommandStep("") { args }
            }
        },
        EXECUTE(TestStepsReceiver::execute) {
            override fun newTestCaseStepInstance(title: String): CodeAutomatedTestCaseStep {
                // As with SCRIPT, the code body is empty and a warning is logged.
                return CodeAutomatedTestCaseStep(title) {}.also {
                    LOGGER.warn("The \"$tag\" tag is not supported in Markdown.")
                }
            }
        },
        ARRANGE(InstructionStepsReceiver::arrange) {
            override fun newTestCaseStepInstance(title: String) = TestCaseArrangement(title)
        },
        ACT(InstructionStepsReceiver::act) {
            override fun newTestCaseStepInstance(title: String) = TestCaseAction(title)
        },
        ASSERT(InstructionStepsReceiver::assertStep) {
            override fun newTestCaseStepInstance(title: String) = TestCaseAssertion(title)
        },
        SCREENCAST(TestStepsReceiver::screencast) {
            override fun newTestCaseStepInstance(windowName: String): ScreenCastStep {
                // The paragraph text names the window; the title is fixed and the third argument
                // is always false.
                return ScreenCastStep("Capturing video", windowName, false)
            }
        },
        SCREENSHOT(TestStepsReceiver::screenshot) {
            override fun newTestCaseStepInstance(title: String): ScreenshotStep {
                return ScreenshotStep(title)
            }
        };

        /**
         * Since the tag comes from the callable's name, renaming a builder function changes the
         * tag that Markdown must use.
         */
        val tag: String
            get() = callable.name

        internal abstract fun newTestCaseStepInstance(title: String): TestCaseStep

        /**
         * Printing an entry shows its Markdown tag instead of the enum name.
         */
        override fun toString() = tag
    }
}
