/*
 * Turns a file entry of a session report into a local path wrapped in a PathResult. In-memory
 * reports still point at the source file, so that path is returned unchanged. Persistent reports
 * get the attachment copied into a fresh temporary file, whose path is returned. Any other report
 * type yields a failed PathResult, so callers see no exception for unsupported reports.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import com.jetbrains.test.assist.model.journaling.PathDescriptor
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport
import com.jetbrains.test.assist.model.sessions.reports.IInMemorySessionReport
import com.jetbrains.test.assist.model.sessions.reports.SessionReport
import java.io.IOException
import java.nio.file.Paths

class DefaultFileExtractionService(
    private val temporaryFileNameProvider: TemporaryFileNameProvider
) : FileExtractionService {

    override fun extractFileIfRequired(
        relatedSessionReport: SessionReport,
        entryId: Long,
        path: PathDescriptor
    ): PathResult {
        return when (relatedSessionReport) {
            is IInMemorySessionReport -> {
                // No copy is made: the result is the original sourcePath, so the file must still
                // exist there.
                PathResult.success(Paths.get(path.sourcePath))
            }
            is PersistentSessionReport -> {
                PathResult.runCatching {
                    // The extension is the text after the last dot: "archive.tar.gz" gives "gz". A
                    // name without any dot passes the whole name.
                    val attachmentName = path.fileName
                    // the temporary file keeps the attachment's extension
                    val extractedFilePath = temporaryFileNameProvider.newTemporaryFile(
                        attachmentName.splitToSequence(".").last()
                    )
                    // The attachment is written to the path just created; an IOException here or
                    // in newTemporaryFile becomes a failure, while other exceptions propagate.
                    relatedSessionReport.extractAttachment(
                        entryId,
                        attachmentName,
                        extractedFilePath
                    )
                    extractedFilePath
                }
            }
            else -> {
                // The message names the runtime class of the unsupported report.
                PathResult.failure(IOException("Extracting from ${relatedSessionReport::class.java.simpleName} not supported"))
            }
        }
    }

}
