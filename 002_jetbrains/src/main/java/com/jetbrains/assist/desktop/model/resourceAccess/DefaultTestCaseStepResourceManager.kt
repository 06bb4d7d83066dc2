/*
 * Extracts a test case step's file resources into a temporary directory and hands them to the
 * desktop shell. Each resource is read from its test suite, with a fallback to the suite's
 * containing bundle, and copied to a location built from its own path. Results are keyed by that
 * path, and failures are kept as Result values rather than thrown. The desktop methods reuse that
 * extraction, open each distinct file or parent folder, and gather I/O errors into one result.
 * Each extraction creates a fresh directory, which is deleted on the I/O dispatcher only when the
 * service lifetime ends.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService.Companion.getResourceFromBundle
import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService.Companion.getResourceFromTestSuite
import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService.Companion.isAbsolute
import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService.Companion.toAbsolutePath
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
    private val ioDispatcher: InputOutputDispatcher
) : TestCaseStepResourceManager {

    private companion object {
        /**
         * Walks from the resource to its step, test case and suite; if any link is missing, the
         * result is a NoSuchFileException failure keyed by the path from toAbsolutePath. The
         * returned string is the key every caller uses.
         */
        private fun openStreamInternal(resource: Resource.File): Pair<String, Result<InputStream>> {
            val step = resource.parent as? TestCaseStep
            val testCase = step?.parent as? TestCase
            val testSuite = testCase?.suite
            if (testSuite != null) {
                val bundlePath = testSuite.containingBundlePath
                val (absoluteResourcePath, inputStreamResult) =
                    testSuite.getResourceFromTestSuite(resource.file)

                // The bundle is tried only when the suite lookup failed, the suite has a bundle
                // path and the resource path passes isAbsolute; otherwise the suite's own result
                // is returned unchanged.
                if (inputStreamResult.isFailure && bundlePath != null && resource.file.isAbsolute()) {
                    return bundlePath.getResourceFromBundle(resource.file)
                }

                return absoluteResourcePath to inputStreamResult
            }

            return resource.file.toAbsolutePath() to
                    Result.failure(NoSuchFileException(resource.file))
        }

        /**
         * Returns the resource path paired with either the copied file's location or the failure
         * from opening or copying. Only IOException is caught during the copy, and use closes the
         * stream either way.
         */
        fun extractTo(
            resource: Resource.File,
            targetResourceDirectory: Path
        ): Pair<String, Result<Path>> {
            val (absoluteResourcePath, inputStreamResult) = openStreamInternal(resource)
            return inputStreamResult.fold(
                {
                    it.use { inputStream ->
                        val relativeResourcePath = toRelativePath(absoluteResourcePath).run {
                            Paths.get(toPlatformDependentPath(this))
                        }
                        try {
                            // Parent directories are created first so that a nested path like
                            // img/a.png can be written under a fresh directory; REPLACE_EXISTING
                            // lets a later resource with the same relative path overwrite an
                            // earlier copy.
                            val targetResourcePath = targetResourceDirectory.resolve(relativeResourcePath).also { target ->
                                target.parent?.let { parent -> Files.createDirectories(parent) }
                            }

                            copyTo(
                                inputStream = inputStream,
                                dest = targetResourcePath,
                                StandardCopyOption.REPLACE_EXISTING
                            )

                            absoluteResourcePath to Result.success(targetResourcePath)
                        } catch (ioe: IOException) {
                            absoluteResourcePath to Result.failure(ioe)
                        }
                    }
                },
                { e ->
                    absoluteResourcePath to Result.failure(e)
                }
            )
        }

        /**
         * Convert absolute from [toAbsolutePath] to path, that is relative to the root of the result directory
         */
        private fun toRelativePath(path: String): String = if (path.isAbsolute()) {
            // Drops exactly one leading character, so "/img/a.png" becomes "img/a.png" and resolve
            // places it under the target directory instead of treating it as an absolute path that
            // replaces the directory.
            path.substring(1)
        } else {
            path
        }

        private fun toPlatformDependentPath(path: String): String {
            // Resource paths use '/' separators, so on Windows "img/a.png" becomes "img\a.png".
            return path.replace('/', File.separatorChar)
        }
    }

    @Throws(IOException::class)
    override fun openStream(resource: Resource.File): InputStream {
        // Only the stream result is used; a failure that is not an IOException is wrapped, so
        // callers see only the declared exception type.
        val result = openStreamInternal(resource).second
        result.exceptionOrNull()?.let { e ->
            if (e is IOException) {
                throw e
            }

            throw IOException(e)
        }

        return result.getOrThrow()
    }

    override suspend fun getExtractedFileResources(
        step: TestCaseStep,
        predicate: (Resource.File) -> Boolean,
    ): Map<String, Result<Path>> = ioDispatcher.execute {
        // Every call makes a new directory and registers its own cleanup, so repeated calls
        // accumulate directories until the service lifetime terminates.
        val unpackedResourceDirectory = temporaryFileNameProvider.newTemporaryDirectory().also { directory ->
            serviceLifetime.onTermination {
                ioDispatcher.queue {
                    // Removed on the I/O dispatcher, the same one that extracts the files
                    Utils.deleteRecursively(directory)
                }
            }
        }

        // Keys are the resource paths from openStreamInternal; if two resources yield the same
        // path, toMap keeps the later entry.
        return@execute toUnmodifiableMap(
            step.resources.asSequence()
                .filterIsInstance<Resource.File>()
                .filter(predicate)
                .map { extractTo(it, unpackedResourceDirectory) }
                .toMap()
        )
    }

    override suspend fun openExtractedFileResources(
        step: TestCaseStep,
        predicate: (Resource.File) -> Boolean,
    ): DesktopOpenResult = passResourcesToDesktop(step, predicate) { it }

    override suspend fun showResourcesInFileManager(
        step: TestCaseStep,
        predicate: (Resource.File) -> Boolean,
    ): DesktopOpenResult = passResourcesToDesktop(step, predicate) { it.parent }

    /**
     * Shared by both desktop methods, where transform picks either the file itself or its parent
     * folder. The support checks run first, so nothing is extracted when the desktop cannot open
     * files.
     */
    private suspend fun passResourcesToDesktop(
        step: TestCaseStep,
        predicate: (Resource.File) -> Boolean,
        transform: (Path) -> Path
    ): DesktopOpenResult {
        if (!Desktop.isDesktopSupported()) {
            return DesktopOpenResult.DesktopNotSupported
        }

        val desktop = Desktop.getDesktop()

        if (!desktop.isSupported(Desktop.Action.OPEN)) {
            return DesktopOpenResult.DesktopOpenNotSupported
        }

        val errors = mutableListOf<IOException>()

        // distinct ensures that several resources in one folder open that folder only once.
        getExtractedFileResources(step, predicate)
            .values
            .asSequence()
            .map {
                // Failed extractions are dropped here, so they never appear among the returned
                // errors.
                it.getOrNull()
            }
            .filterNotNull()
            .map(transform)
            .distinct()
            .forEach { resourcePath ->
                ioDispatcher.execute {
                    try {
                        // Only IOException is collected, so the remaining paths are still opened;
                        // any other exception from open propagates out of this method.
                        desktop.open(resourcePath.toFile())
                    } catch (ioe: IOException) {
                        errors.add(ioe)
                    }
                }
            }

        // All collected errors are reported together rather than only the first.
        if (errors.isNotEmpty()) {
            return DesktopOpenResult.IoErrors(*errors.toTypedArray())
        }

        return DesktopOpenResult.Success
    }
}
