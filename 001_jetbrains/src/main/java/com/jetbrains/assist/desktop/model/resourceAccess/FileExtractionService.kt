/*
 * Contract for resolving a session report's file entry to a local path, with errors returned in a
 * PathResult rather than thrown.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.journaling.PathDescriptor
import com.jetbrains.test.assist.model.sessions.reports.SessionReport

interface FileExtractionService {

    /**
     * Unwraps the entry data's path and delegates, so an implementation only writes the
     * PathDescriptor variant.
     */
    fun extractFileIfRequired(
        relatedSessionReport: SessionReport,
        entryId: Long,
        entryData: FileEntryData
    ) : PathResult = extractFileIfRequired(relatedSessionReport, entryId, entryData.path)

    fun extractFileIfRequired(
        relatedSessionReport: SessionReport,
        entryId: Long,
        path: PathDescriptor
    ) : PathResult

}
