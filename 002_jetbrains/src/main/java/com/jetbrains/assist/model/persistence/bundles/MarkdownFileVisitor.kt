/*
 * Walks a directory tree and hands each Markdown file to a consumer as a path relative to the
 * root. Failures from the consumer and from the walk go to the error handler. Every callback
 * returns CONTINUE, so an error never stops the walk.
 */
package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.io.Utils
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

internal class MarkdownFileVisitor(
    private val rootDirectory: Path,
    private val markdownConsumer: (Path) -> Unit,
    private val errorHandler: MarkdownFileVisitErrorHandler<IOException>
) : FileVisitor<Path> {

    /**
     * Skips a subtree only when the directory's string form is exactly "/META-INF/".
     */
    override fun preVisitDirectory(dir: Path, basicFileAttributes: BasicFileAttributes) =
        when (dir.toString()) {
            "/META-INF/" -> FileVisitResult.SKIP_SUBTREE
            else -> FileVisitResult.CONTINUE
        }

    override fun visitFile(file: Path, basicFileAttributes: BasicFileAttributes): FileVisitResult {
        // Matches names ending in .md in any letter case, e.g. Readme.MD, but not notes.mdx.
        if (Utils.getFileNameAsString(file).matches("^.*\\.[Mm][Dd]$".toRegex())) {
            try {
                // For example, root / and file /suites/login.md give suites/login.md.
                markdownConsumer(rootDirectory.relativize(file))
            } catch (ioe: IOException) {
                errorHandler.onError(ioe)
            }
        }

        return FileVisitResult.CONTINUE
    }

    override fun visitFileFailed(file: Path, ioException: IOException): FileVisitResult {
        errorHandler.onError(ioException)
        return FileVisitResult.CONTINUE
    }

    override fun postVisitDirectory(dir: Path, ioException: IOException?): FileVisitResult {
        if (ioException != null) {
            errorHandler.onError(ioException)
        }

        return FileVisitResult.CONTINUE
    }
}
