/*
 * Turns a file entry of a session report into a local path. For an in-memory report, the path
 * points straight at the entry's source path. For a persistent report, the attachment is copied
 * out to a new temporary file. Any other report type yields an IOException failure.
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
    ): PathResult = when (relatedSessionReport) {
        is IInMemorySessionReport -> PathResult.success(Paths.get(path.sourcePath))

        is PersistentSessionReport -> PathResult.runCatching {
            // Only an IOException thrown in this block becomes a failed PathResult; other
            // exceptions propagate to the caller.
            val attachmentName = path.fileName

            // The extension is the text after the last dot, so "log.tar.gz" gives "gz". A name
            // with no dot passes the whole name.
            val targetFile = temporaryFileNameProvider.newTemporaryFile(attachmentName.splitToSequence(".").last())

            relatedSessionReport.extractAttachment(entryId, attachmentName, targetFile)

            targetFile
        }

        else -> PathResult.failure(
            IOException("Extracting from ${relatedSessionReport.javaClass.simpleName} not supported")
        )
    }
}
