/*
 * Copies the file resources of a test case step into a temporary directory and hands them to the
 * desktop shell. getExtractedFileResources filters the step's file resources and extracts each
 * through the companion, which finds the resource in its test suite and, for absolute paths, falls
 * back to the containing bundle. The two desktop methods run that extraction, then open either
 * each file or its parent folder. Each extraction makes a new directory, and deletion of that
 * directory is queued when the service lifetime ends.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import com.jetbrains.collections.toUnmodifiableMap
import com.jetbrains.io.Utils
import com.jetbrains.io.copyTo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.resources.Resource
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.util.concurrent.InputOutputDispatcher

import java.awt.Desktop
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

class DefaultTestCaseStepResourceManager(
    private val serviceLifetime: Lifetime,
    private val temporaryFileNameProvider: TemporaryFileNameProvider,
    private val ioDispatcher: InputOutputDispatcher,
) : TestCaseStepResourceManager {

    /**
     * Per-resource failures are stored as failed Results in the map rather than thrown, so one
     * missing file does not stop the others from being extracted.
     */
    override suspend fun getExtractedFileResources(step: TestCaseStep, predicate: (Resource.File) -> Boolean): Map<String, Result<Path>> = ioDispatcher.execute {
        val unpackedResourceDirectory = temporaryFileNameProvider.newTemporaryDirectory()
        // Extracted files are removed once the service lifetime ends
        serviceLifetime.onTermination { ioDispatcher.queue { Utils.deleteRecursively(unpackedResourceDirectory) } }

        // The map is keyed by the path string that the lookup reports; toMap keeps the last entry
        // when two resources report the same string.
        step
            .resources
            .asSequence()
            .filterIsInstance<Resource.File>()
            .filter(predicate)
            .map { extractTo(it, unpackedResourceDirectory) }
            .toMap()
            .toUnmodifiableMap()
    }

    /**
     * The identity transform opens each extracted file itself with the desktop's associated
     * application.
     */
    override suspend fun openExtractedFileResources(step: TestCaseStep, predicate: (Resource.File) -> Boolean): DesktopOpenResult =
        passResourcesToDesktop(step, predicate) { it }

    /**
     * Opening the parent folder, together with distinct below, means that several files in one
     * folder open that folder only once.
     */
    override suspend fun showResourcesInFileManager(step: TestCaseStep, predicate: (Resource.File) -> Boolean): DesktopOpenResult =
        passResourcesToDesktop(step, predicate) { it.parent }

    private suspend fun passResourcesToDesktop(step: TestCaseStep, predicate: (Resource.File) -> Boolean, transform: (Path) -> Path): DesktopOpenResult {

        // Both checks run before extraction, so nothing is copied when the desktop cannot open
        // files.
        if (!Desktop.isDesktopSupported())
            return DesktopOpenResult.DesktopNotSupported
        val desktop = Desktop.getDesktop()
        if (!desktop.isSupported(Desktop.Action.OPEN))
            return DesktopOpenResult.DesktopOpenNotSupported

        // Resources that failed to extract are dropped by getOrNull, so they add nothing to this
        // list.
        val errors = ArrayList<IOException>()

        getExtractedFileResources(step, predicate)
            .values
            .asSequence()
            .map { it.getOrNull() }
            .filterNotNull()
            .map(transform)
            .distinct()
            .forEach { path ->
                ioDispatcher.execute {
                    try {
                        desktop.open(path.toFile())
                    }
                    catch (ioe: IOException) {
                        // Only IOException is collected; any other exception from open propagates
                        // out of this method.
                        errors += ioe
                    }
                }
            }

        // For example, if three paths are opened and one fails, the result is IoErrors holding
        // that single exception.
        return when {
            errors.isEmpty() -> DesktopOpenResult.Success
            else -> DesktopOpenResult.IoErrors(*errors.toTypedArray())
        }
    }

    /**
     * Non-IO failures are wrapped in an IOException, so callers only need to handle IOException.
     */
    override fun openStream(resource: Resource.File): InputStream {
        val inputStreamResult = openStreamInternal(resource).second
        inputStreamResult.exceptionOrNull()?.apply {
            throw this as? IOException ?: IOException(this)
        }

        return inputStreamResult.getOrThrow()
    }

    private companion object {

        private fun openStreamInternal(resource: Resource.File) : Pair<String, Result<InputStream>> {
            // A suite is found only when the resource's parent is a TestCaseStep whose parent is a
            // TestCase.
            val suiteOfResource = (resource.parent as? TestCaseStep)
                ?.parent
                ?.let { it as? TestCase }
                ?.suite
            if (suiteOfResource != null) {
                val containingBundlePath = suiteOfResource.containingBundlePath
                val (absoluteResourcePath, inputStreamResult) = DefaultTestElementIconService.getResourceFromTestSuite(
                    suiteOfResource,
                    resource.file
                )
                // The bundle is tried only if the suite lookup failed, a bundle path is known and
                // the file path is absolute; otherwise the suite result is returned unchanged.
                return if (inputStreamResult.isFailure && containingBundlePath != null && DefaultTestElementIconService.run { resource.file.isAbsolute }) {
                    DefaultTestElementIconService.getResourceFromBundle(
                        containingBundlePath,
                        resource.file
                    )
                } else absoluteResourcePath to inputStreamResult
            } else {
                // Without a suite, the path is still reported so that the caller can key the
                // failure.
                return DefaultTestElementIconService.run { resource.file.toAbsolutePath() } to Result.failure(
                    NoSuchFileException(resource.file)
                )
            }
        }

        /**
         * If "/img/a.png" counts as absolute, it becomes "img/a.png", so resolving it later stays
         * inside the target directory.
         */
        private fun toRelativePath(path: String) =
            if (DefaultTestElementIconService.run { path.isAbsolute }) path.substring(1) else path

        /**
         * For example, on Windows "img/a.png" becomes "img\a.png".
         */
        private fun toPlatformDependentPath(path: String) =
            path.replace('/', File.separatorChar)

        fun extractTo(resource: Resource.File, targetResourceDirectory: Path): Pair<String, Result<Path>> {

            val (absoluteResourcePath, inputStreamResult) = openStreamInternal(resource)

            val inputStreamResultError = inputStreamResult.exceptionOrNull()
            if (inputStreamResultError != null)
                return absoluteResourcePath to Result.failure(inputStreamResultError)

            // The stream is closed by use, even when the copy below fails.
            return inputStreamResult.getOrThrow().use { inputStream ->
                val relativeResourcePath = Paths.get(toPlatformDependentPath(toRelativePath(absoluteResourcePath)))
                val targetResourcePath = targetResourceDirectory.resolve(relativeResourcePath)

                try {

                    // Missing parent folders are created, and REPLACE_EXISTING lets a later file
                    // with the same relative path overwrite an earlier one.
                    targetResourcePath.parent?.apply(Files::createDirectories)
                    inputStream.copyTo(targetResourcePath, StandardCopyOption.REPLACE_EXISTING)

                    return absoluteResourcePath to Result.success(targetResourcePath)
                } catch (ioe: IOException) {
                    // The IO failure is returned as a Result, matching how
                    // getExtractedFileResources reports per-entry failures.
                    return absoluteResourcePath to Result.failure(ioe)
                }
            }
        }
    }
}
