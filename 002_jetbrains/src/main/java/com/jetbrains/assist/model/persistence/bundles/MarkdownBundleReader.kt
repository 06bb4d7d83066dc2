/*
 * Turns a zip bundle of Markdown files into an unmodifiable list of test suites.
 * readMarkdownBasedTestSuites opens the bundle as a zip file system, walks it and keeps each
 * visited file's text keyed by its path, then parses every text with flexmark and passes each
 * document to parseMarkdown. There, level-1 headings open a suite, level-2 headings open a case in
 * the current suite, and list blocks become steps through parseMarkdownList, which recurses into
 * nested lists. parseMarkdownParagraph picks a step type from a leading tag, and TestCaseStepType
 * builds the matching step, its tag being the name of a bound receiver function.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.collections.toUnmodifiableList
import com.jetbrains.io.Utils
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.TestStepsReceiver
import com.jetbrains.tests.specification.steps.automated.AttachFileStep
import com.jetbrains.tests.specification.steps.automated.CodeAutomatedTestCaseStep
import com.jetbrains.tests.specification.steps.automated.ExecutableTestCaseStep
import com.jetbrains.tests.specification.steps.automated.ExecuteCommandStep
import com.jetbrains.tests.specification.steps.automated.ScreenshotStep
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver
import com.jetbrains.tests.specification.steps.manual.TestCaseAction
import com.jetbrains.tests.specification.steps.manual.TestCaseArrangement
import com.jetbrains.tests.specification.steps.manual.TestCaseAssertion
import com.jetbrains.tests.specification.steps.toggles.ScreenCastStep
import com.jetbrains.tests.specification.steps.manual.act
import com.jetbrains.tests.specification.steps.manual.arrange
import com.jetbrains.tests.specification.steps.manual.assert
import com.jetbrains.tests.specification.steps.automated.attachFile
import com.jetbrains.tests.specification.steps.automated.command
import com.jetbrains.tests.specification.steps.automated.execute
import com.jetbrains.tests.specification.steps.automated.script
import com.jetbrains.tests.specification.steps.automated.screenshot
import com.jetbrains.tests.specification.steps.toggles.screencast
import com.jetbrains.tests.specification.test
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
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.ProviderNotFoundException
import kotlin.reflect.KCallable
import org.apache.log4j.Logger

/**
 * Holds no state between calls; all per-document state lives in parseMarkdown's locals.
 */
class MarkdownBundleReader {

  /**
   * Reads and parses all Markdown files in the provided bundle. If the reading process
   * fails, the MarkdownBasesTestSpecificationReadError is thrown.
   *
   * @param bundlePath Path to the bundle archive.
   * @return Test suite signatures parsed from Markdown files.
   * @throws MarkdownBasesTestSpecificationReadError If reading/parsing process fails.
   */
  fun readMarkdownBasedTestSuites(bundlePath: Path): List<TestSuite> {
    try {
      // The text is copied out inside the consumer, not after the walk, because the zip file
      // system is closed once processMarkdownInBundle returns and its paths can no longer be read
      // then; the map keeps insertion order, so suites come out in visit order.
      val rawMarkdownContent = mutableMapOf<Path, String>()
      processMarkdownInBundle(bundlePath,
                              object : MarkdownFileVisitErrorHandler<IOException> {
        // Errors the visitor hands to this handler are only logged, so they do not reach the catch
        // blocks below.
        override fun onError(error: IOException) {
          LOGGER.error(error)
        }
      }) { file ->
        rawMarkdownContent[file] = Files.newBufferedReader(file).use { it.readText() }
      }
      val parser = Parser.builder().build()
      val documents = rawMarkdownContent.mapValues { (_, markdown) -> parser.parse(markdown) }
      // Each document yields zero or more suites, and the lists are concatenated in map order.
      val testSuites = documents.flatMap { (relativePath, document) -> parseMarkdown(bundlePath, relativePath, document) }
      return testSuites.toUnmodifiableList()
    }
    catch (providerNotFoundException: ProviderNotFoundException) {
      // Both the missing zip provider case and any I/O failure while opening, walking or reading
      // are wrapped in the same error with the same message.
      throw MarkdownBasesTestSpecificationReadError("Failed to read markdown test specification from bundle file.",
                                                    providerNotFoundException)
    }
    catch (ioException: IOException) {
      throw MarkdownBasesTestSpecificationReadError("Failed to read markdown test specification from bundle file.",
                                                    ioException)
    }
  }

  private fun processMarkdownInBundle(
    bundlePath: Path, errorHandler: MarkdownFileVisitErrorHandler<IOException>,
    markdownConsumer: (Path) -> Unit
  ) {
    Utils.newZipFileSystem(bundlePath).use {
      // single() throws unless the file system has exactly one root.
      val rootDirectory: Path = it.rootDirectories.single()
      // The file system is closed by use once the walk finishes, whether it ends normally or by an
      // exception.
      Files.walkFileTree(rootDirectory, MarkdownFileVisitor(rootDirectory, markdownConsumer, errorHandler))
    }
  }

  /**
   * @param relativePath Path to a file to be parsed as a Markdown document, relative to
   * the root of the [bundlePath], using system-specific separators.
   * @param document The Markdown file content.
   * @return A list of test suite signatures parsed from the provided Markdown [document].
   */
  fun parseMarkdown(bundlePath: Path, relativePath: Path, document: Document): List<TestSuite> {
    // Normalizes separators so locations and ids match on every platform, e.g. a\b\login.md on
    // Windows becomes a/b/login.md.
    val canonicalRelativePath = relativePath.toString().replace(File.separatorChar, '/')
    var currentTestSuite: TestSuite? = null
    var currentTestCase: TestCase? = null
    val testSuites = mutableListOf<TestSuite>()
    var child: Node? = document.firstChild
    while (child != null) {
      when (child) {
        is Heading -> {
          when (child.level) {
            1 -> {
              // Test Suite (h1)
              val testSuite = TestSuite(child.text.toString(), "$canonicalRelativePath:${child.lineNumber + 1}")
              // The id is the path without its last extension, with slashes turned into dots, plus
              // the title: "a/b/login.md" with heading "Sign in" gives "a.b.login.Sign in". The
              // path must contain a dot, since lastIndexOf returns -1 otherwise and substring then
              // throws.
              testSuite.id(canonicalRelativePath.substring(0, canonicalRelativePath.lastIndexOf('.')).replace('/', '.') + '.' + testSuite.title)
              testSuite.containingBundlePath = bundlePath
              testSuites += testSuite
              currentTestSuite = testSuite
              // Clearing the case keeps a list placed under a new h1, before any h2, from landing
              // in the previous suite's last case.
              currentTestCase = null
            }
            2 -> {
              // Test Case (h2)
              currentTestCase = currentTestSuite?.test(child.text.toString(), "$canonicalRelativePath:${child.lineNumber + 1}")
            }
            else -> {}
          }
        }
        is ListBlock -> {
          // Steps are built even when there is no current case; step() then is not called and they
          // are discarded.
          for (step in parseMarkdownList(relativePath, child)) {
            currentTestCase?.step(step)
          }
        }
        is HtmlCommentBlock -> {} // just ignore
        else -> {
          // child is a captured var, so it cannot be smart-cast inside the lambda and needs !!;
          // the lambda lets assert build its message only when the assertion fails.
          val lazyMessage = {
            "Unrecognized Markdown node of type ${child!!::class.java.simpleName} " +
              "at $canonicalRelativePath:${child!!.lineNumber + 1}"
          }
          LOGGER.warn(lazyMessage())
          // With assertions enabled an unknown node aborts parsing with AssertionError; otherwise
          // only the warning remains.
          assert(false, lazyMessage)
        }
      }
      // Only top-level siblings are visited; nodes nested below them are handled by
      // parseMarkdownList or not at all.
      child = child.next
    }
    return testSuites.toUnmodifiableList()
  }

  fun parseMarkdownParagraph(paragraph: Paragraph): Pair<String, TestCaseStepType> {
    // Paragraphs without a recognized leading tag become ACT steps.
    var testCaseStepType = TestCaseStepType.ACT
    // Local function that closes over testCaseStepType, so mapping the first child may change the
    // type as a side effect.
    fun transform(index: Int, node: Node): String = when (node) {
      is SoftLineBreak -> " "
      is Code -> when (index) {
        // A leading code span names the step type
        0 -> {
          // A code span at index 0 sets the type from its text without backticks and drops out of
          // the content: "`assert` Title is shown" gives ("Title is shown", ASSERT). Code spans
          // elsewhere keep their backticks through chars.
          testCaseStepType = toTestCaseStepType(node.text.toString())
          ""
        }
        else -> node.chars.toString()
      }
      is LinkRef -> when (index) {
        0 -> when (node.text.length) {
          // A leading reference link without text names the step type
          0 -> {
            // Only a leading reference link whose text is empty counts as a tag; its reference
            // string is looked up the same way as a code span.
            testCaseStepType = toTestCaseStepType(node.reference.toString())
            ""
          }
          else -> node.chars.toString()
        }
        else -> node.chars.toString()
      }
      else -> node.chars.toString()
    }

    // trim removes the space left behind where a leading tag was dropped.
    val content = paragraph.children
      .mapIndexed { index, node -> transform(index, node) }
      .joinToString(separator = "")
      .trim()
    return content to testCaseStepType
  }

  private fun parseMarkdownList(relativePath: Path, markdownList: ListBlock): List<TestCaseStep> {
    val testCaseSteps = mutableListOf<TestCaseStep>()
    for (listItem in markdownList.childIterator) {
      // Nested lists attach to the latest paragraph step in the same item; if none exists yet or
      // it is not a TestStepsReceiver, the nested steps are dropped.
      var currentTestCaseStep: TestCaseStep? = null
      // Every child of a ListBlock is cast to ListItem, so any other child would throw
      // ClassCastException.
      for (child in (listItem as ListItem).children) {
        when (child) {
          is Paragraph -> {
            val paragraphContent = parseMarkdownParagraph(child).first
            val testCaseStepType = parseMarkdownParagraph(child).second
            // Depending on the type, the paragraph text serves as a title, a file path, command
            // arguments or a window name.
            val newTestCaseStep = testCaseStepType.newTestCaseStepInstance(paragraphContent)
            testCaseSteps += newTestCaseStep
            currentTestCaseStep = newTestCaseStep
          }
          is ListBlock -> {
            for (childStep in parseMarkdownList(relativePath, child)) {
              (currentTestCaseStep as? TestStepsReceiver)?.step(childStep)
            }
          }
          else -> LOGGER.warn("Unrecognized Markdown node of type ${child::class.java.simpleName} " +
                                "at $relativePath:${child.lineNumber + 1}")
        }
      }
    }
    return testCaseSteps.toUnmodifiableList()
  }

  /**
   * singleOrNull gives null on no match or several matches, and both fall back to ACT with a
   * warning; "`screenshot`" maps to SCREENSHOT.
   */
  private fun toTestCaseStepType(tagName: String): TestCaseStepType =
    TestCaseStepType.values().singleOrNull { it.tag == tagName }
      ?: run {
        LOGGER.warn("Unrecognized tag: \"$tagName\"")
        TestCaseStepType.ACT
      }

  /**
   * Function references of different arities are cast to KCallable<TestCaseStep>; only their name
   * is ever read, via tag.
   */
  @Suppress("UNCHECKED_CAST")
  enum class TestCaseStepType {
    SCRIPT {
      private val _callable: (TestStepsReceiver, String, () -> Unit) -> TestCaseStep = TestStepsReceiver::script
      override val callable: KCallable<TestCaseStep> = _callable as KCallable<TestCaseStep>

      override fun newTestCaseStepInstance(title: String) : ExecutableTestCaseStep {
        // The step gets an empty body, and a warning is logged.
        val step = ExecutableTestCaseStep(title, {})
        LOGGER.warn("The \"$tag\" tag is not supported in Markdown.")
        return step
      }
    },
    ATTACH_FILE {
      private val _callable: (TestStepsReceiver, String, String) -> TestCaseStep = TestStepsReceiver::attachFile
      override val callable: KCallable<TestCaseStep> = _callable as KCallable<TestCaseStep>
      override fun newTestCaseStepInstance(path: String): AttachFileStep {
        // The paragraph text becomes the file path, and the step title is left empty.
        return AttachFileStep("", path)
      }
    },
    COMMAND {
      private val _callable: (TestStepsReceiver, String, String) -> TestCaseStep = TestStepsReceiver::command
      override val callable: KCallable<TestCaseStep> = _callable as KCallable<TestCaseStep>
      override fun newTestCaseStepInstance(args: String): ExecuteCommandStep {
        // The argument text is supplied through a lambda that returns the paragraph content
        // unchanged.
        return ExecuteCommandStep("", { args })
      }
    },
    EXECUTE {
      private val _callable: (TestStepsReceiver, String, () -> Unit) -> TestCaseStep = TestStepsReceiver::execute
      override val callable: KCallable<TestCaseStep> = _callable as KCallable<TestCaseStep>
      override fun newTestCaseStepInstance(title: String) : CodeAutomatedTestCaseStep {
        // As with SCRIPT, the step gets an empty body, and a warning is logged.
        val step = CodeAutomatedTestCaseStep(title, {})
        LOGGER.warn("The \"$tag\" tag is not supported in Markdown.")
        return step
      }
    },
    ARRANGE {
      private val _callable: (InstructionStepsReceiver, String, (TestCaseArrangement) -> Unit) -> TestCaseStep =
        InstructionStepsReceiver::arrange
      override val callable: KCallable<TestCaseStep> = _callable as KCallable<TestCaseStep>
      override fun newTestCaseStepInstance(title: String): TestCaseArrangement {
        return TestCaseArrangement(title)
      }
    },
    ACT {
      private val _callable: (InstructionStepsReceiver, String, (TestCaseAction) -> Unit) -> TestCaseStep =
        InstructionStepsReceiver::act
      override val callable: KCallable<TestCaseStep> = _callable as KCallable<TestCaseStep>
      override fun newTestCaseStepInstance(title: String): TestCaseAction {
        return TestCaseAction(title)
      }
    },
    ASSERT {
      private val _callable: (InstructionStepsReceiver, String, (TestCaseAssertion) -> Unit) -> TestCaseStep =
        InstructionStepsReceiver::assert
      override val callable: KCallable<TestCaseStep> = _callable as KCallable<TestCaseStep>
      override fun newTestCaseStepInstance(title: String): TestCaseAssertion {
        return TestCaseAssertion(title)
      }
    },
    SCREENCAST {
      private val _callable: (TestStepsReceiver, String, Boolean, (ScreenCastStep) -> Unit) -> ScreenCastStep =
        TestStepsReceiver::screencast
      override val callable: KCallable<TestCaseStep> = _callable as KCallable<TestCaseStep>
      override fun newTestCaseStepInstance(windowName: String): ScreenCastStep {
        // The paragraph names the window; the title is fixed and the boolean flag is always false
        // here.
        return ScreenCastStep("Capturing video", windowName, false)
      }
    },
    SCREENSHOT{
      private val _callable: (TestStepsReceiver, String) -> TestCaseStep = TestStepsReceiver::screenshot
      override val callable: KCallable<TestCaseStep> = _callable as KCallable<TestCaseStep>
      override fun newTestCaseStepInstance(title: String): ScreenshotStep {
        return ScreenshotStep(title)
      }
    };

    protected abstract val callable: KCallable<TestCaseStep>
    internal abstract fun newTestCaseStepInstance(title: String): TestCaseStep
    /**
     * The tag equals the referenced function's name, e.g. InstructionStepsReceiver::assert gives
     * "assert", which is what toTestCaseStepType matches against.
     */
    val tag: String
      get() = callable.name

    /**
     * String templates and logs show the tag, e.g. "arrange" rather than ARRANGE.
     */
    override fun toString() = tag
  }

  companion object {
    /**
     * One logger is shared by the reader and the enum constants' warnings.
     */
    private val LOGGER = Logger.getLogger(MarkdownBundleReader::class.java)
  }
}
