// Stand-in for the test specification API that bundles are written against: only what this project calls.
package com.jetbrains.tests.specification.steps.interactive

import com.jetbrains.tests.specification.steps.DecomposableTestCaseStep
import com.jetbrains.tests.specification.steps.StepExecutionMode
import java.io.File
import java.nio.file.Path

/** A step whose result the user gives. */
interface InteractiveTestCaseStepResult

/** A step whose data must be prepared before the user is asked. */
interface InteractiveTestCaseStepData

/** Keeps the value [set] on it. */
abstract class InteractiveTestCaseStep<T>(title: String) :
    DecomposableTestCaseStep(StepExecutionMode.Interactive, title), InteractiveTestCaseStepResult {
    var value: T? = null
        private set

    open fun set(value: T) { this.value = value }
}

open class YesNoRequestInteractiveTestCaseStep(title: String) : InteractiveTestCaseStep<Boolean>(title)
open class TextDataRequestInteractiveTestCaseStep(title: String) : InteractiveTestCaseStep<String>(title)

open class FileRequestInteractiveTestCaseStep(
    title: String, val addToJournal: Boolean = true, private val initialFile: File? = null, private val initialDir: File? = null
) : InteractiveTestCaseStep<Path>(title) {
    open fun getInitialValue(): File? = initialFile
    open fun getInitialDirectory(): File? = initialDir
}

open class FilesRequestInteractiveTestCaseStep(
    title: String, val addToJournal: Boolean = true, private val initialDir: File? = null
) : InteractiveTestCaseStep<Array<Path>>(title) {
    open fun getInitialDirectory(): File? = initialDir
}

/** Lets the user choose one of the items [items] gives (or enter one, if [allowCustomItem]). */
open class ItemRequestInteractiveTestCaseStep(
    title: String, val allowCustomItem: Boolean = false, private val items: suspend () -> List<Any>
) : InteractiveTestCaseStep<Any>(title), InteractiveTestCaseStepData {
    open suspend fun prepareDataAsync(): List<Any> = items()
}
