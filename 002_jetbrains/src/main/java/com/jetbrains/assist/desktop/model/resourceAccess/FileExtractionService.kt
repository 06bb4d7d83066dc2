/*
 * Defines how a file entry of a session report is turned into a usable local path. The
 * FileEntryData overload passes the entry's path descriptor to the primary method.
 */
package com.jetbrains.assist.desktop.model.resourceAccess

import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.journaling.PathDescriptor
import com.jetbrains.test.assist.model.sessions.reports.SessionReport

interface FileExtractionService {
    fun extractFileIfRequired(
        relatedSessionReport: SessionReport,
        entryId: Long,
        path: PathDescriptor
    ): PathResult

    fun extractFileIfRequired(
        relatedSessionReport: SessionReport,
        entryId: Long,
        entryData: FileEntryData
    ): PathResult = extractFileIfRequired(relatedSessionReport, entryId, entryData.path)
}
