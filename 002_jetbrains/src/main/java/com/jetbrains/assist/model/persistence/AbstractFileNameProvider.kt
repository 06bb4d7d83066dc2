package com.jetbrains.assist.model.persistence

import java.nio.file.FileSystemException
import java.nio.file.Files
import java.nio.file.Path

import org.apache.log4j.Logger

abstract class AbstractFileNameProvider : FileNameProvider {

    /**
     *  Absolute path to working directory to create all needed files and folders in it.
     */
    protected abstract val workingDir: Path

    /**
     *  Prefix using as a common prefix for all newly created directories in [workingDir]
     */
    protected abstract val directoryPrefix: String

    protected companion object {

        private val LOGGER = Logger.getLogger(AbstractFileNameProvider::class.java)

        const val DEFAULT_PREFIX = "t-ide-"

        /**
         *  Prepends prefix with dot for the extension  name
         *  @param extension string, representing extension. Can be any or null, representing - no extension
         */
        private fun toSuffix(extension: String?): String {
            return extension?.let { ".$it" } ?: ""
        }
    }

    final override fun newTemporaryFile(@Suppress("RedundantNullableReturnTypes") extension: String?): Path {
        // Each temporary file gets a fresh directory of its own under workingDir, so two files
        // never share one.
        val dir = newTemporaryDirectory()
        return Files.createTempFile(dir, DEFAULT_PREFIX, toSuffix(extension))
    }

    final override fun newTemporaryDirectory(
        @Suppress("RedundantNullableReturnTypes") name: String?,
        //This argument *IS* used!
        @Suppress("RedundantNullableReturnTypes") extension: String?
    ): Path {
        val dir = Files.createTempDirectory(workingDir, directoryPrefix)
        // With both name and extension blank, the bare prefixed directory is returned with no
        // subdirectory.
        return if (name.isNullOrBlank() && extension.isNullOrBlank()) {
            dir
        } else {
            // replace every non-word character so the name is safe to use as a directory name
            val fileName = if (name.isNullOrBlank()) "unnamed" else name.replace("[^\\w]".toRegex(), "_")
            try {
                if (extension.isNullOrBlank()) {
                    Files.createDirectory(dir.resolve(fileName))
                } else {
                    Files.createDirectory(dir.resolve("$fileName.$extension"))
                }
            } catch (fse: FileSystemException) {
                // The error is logged and the outer prefixed directory is returned, so callers
                // still get an existing directory.
                LOGGER.error(fse.message, fse)
                dir
            }
        }
    }

}
