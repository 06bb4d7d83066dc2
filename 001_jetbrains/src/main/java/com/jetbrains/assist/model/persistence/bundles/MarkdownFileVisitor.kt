package com.jetbrains.assist.model.persistence.bundles

import com.jetbrains.io.Utils
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitResult.CONTINUE
import java.nio.file.FileVisitResult.SKIP_SUBTREE
import java.nio.file.FileVisitor
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

/**
 * Class, responsible for walking bundle filesystem.
 * Its goal is to find all
 * .md markdown files
 *
 * Handles [.md] extensions only
 */
internal class MarkdownFileVisitor(
    private val rootDirectory: Path,
    private val markdownConsumer: (relativizedPath: Path) -> Unit,
    private val errorHandler: MarkdownFileVisitErrorHandler<IOException>
) : FileVisitor<Path> {


    override fun preVisitDirectory(dir: Path, basicFileAttributes: BasicFileAttributes): FileVisitResult {
        // This is an exact match on the whole path string. The jar's root META-INF directory is
        // skipped whether the zip file system names it "/META-INF" or "/META-INF/"; META-INF
        // directories elsewhere are still walked.
        return when (dir.toString()) {
            "/META-INF", "/META-INF/" -> {
                SKIP_SUBTREE
            }
            else -> {
                CONTINUE
            }
        }
    }


    override fun visitFile(file: Path, basicFileAttributes: BasicFileAttributes): FileVisitResult {
        val fileNameAsString = Utils.getFileNameAsString(file)
        // The match ignores case, so "README.MD", "notes.md" and "x.mD" all match. A file named
        // just ".md" matches too.
        if (fileNameAsString.matches(Regex("^.*\\.[Mm][Dd]\$"))) {
            try {
                // The consumer receives the path relative to rootDirectory. An IOException it
                // throws goes to errorHandler, and the walk continues.
                val relativizedPath = rootDirectory.relativize(file)
                markdownConsumer.invoke(relativizedPath)
            } catch (ioe: IOException) {
                errorHandler.onError(ioe)
            }
        }
        return FileVisitResult.CONTINUE
    }

    /**
     * No failure ever stops the walk; each one is only reported to errorHandler.
     */
    override fun visitFileFailed(file: Path, ioException: IOException): FileVisitResult {
        errorHandler.onError(ioException)
        return FileVisitResult.CONTINUE
    }

    override fun postVisitDirectory(dir: Path, ioException: IOException?): FileVisitResult {
        ioException?.let {
            errorHandler.onError(it)
        }
        return FileVisitResult.CONTINUE
    }

}
