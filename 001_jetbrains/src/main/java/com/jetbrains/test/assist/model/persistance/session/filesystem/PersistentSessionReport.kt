/*
 * Builds a report from the metadata and journal files found under a root, which is either a folder
 * or the root of an opened zip. readSessionReport does the reading for both readers. The report
 * keeps only its source path, so extractAttachment reopens the source on every call.
 */
package com.jetbrains.test.assist.model.persistance.session.filesystem

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.model.journaling.JournalView
import com.jetbrains.test.assist.model.sessions.reports.SessionReport
import com.jetbrains.test.processing.journaling.JournalEntry
import java.io.IOException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

/**
 * A session report read from disk: [source] is the report folder or its zip, laid out as
 * `metadata.json`, `journal/<id>.json` and `journal/attachments/<id>/<file>`.
 */
class PersistentSessionReport(
    val source: Path,
    override val sessionName: String,
    completed: Boolean,
    override val externalServiceConnection: ConnectionSettings?,
    entries: List<JournalEntry>
) : SessionReport {
    /**
     * Completion is fixed at read time from the metadata flag.
     */
    override val isCompleted: IPropertyView<Boolean> = completed.reactive()
    override val journal: JournalView = object : JournalView {
        // Copies the entries into a fresh list, so changing the journal does not change the list
        // that was passed in.
        override val entries: IViewableList<JournalEntry> = ViewableList(entries.toMutableList())
    }

    /** Writes the attachment [name] of the entry [entryId] to the file [target], replacing it. */
    @Throws(IOException::class)
    fun extractAttachment(entryId: Long, name: String, target: Path) {
        fun copy(root: Path) {
            // Replaces target if it exists. A missing attachment throws NoSuchFileException.
            Files.copy(root.resolve("journal/attachments/$entryId/$name"), target, StandardCopyOption.REPLACE_EXISTING)
        }
        // A zip source is opened as a file system for this copy only and closed again by use.
        if (Files.isDirectory(source)) copy(source) else FileSystems.newFileSystem(source).use { copy(it.getPath("/")) }
    }
}

/** Reads the report laid out under [root], which is [source] itself or the root of the zip [source]. */
@Throws(IOException::class)
internal fun ObjectMapper.readSessionReport(source: Path, root: Path): PersistentSessionReport {
    // metadata.json must be a flat JSON object of string values; if the file is missing, this
    // throws.
    val metadata = Files.newBufferedReader(root.resolve("metadata.json")).use { readValue<Map<String, String>>(it) }
    val journalDirectory = root.resolve("journal")
    // Without a journal folder the journal is empty. Only regular .json files count, so the
    // attachments folder is skipped.
    val files = if (!Files.isDirectory(journalDirectory)) emptyList() else Files.list(journalDirectory).use { paths ->
        paths.filter { it.fileName.toString().endsWith(".json") && Files.isRegularFile(it) }.toList()
    }
    // Files.list returns entries in no set order, hence the sort by id below.
    val entries = files.map { file -> Files.newBufferedReader(file).use { readValue(it, JournalEntry::class.java) } }
    // A connection is built only when both service.id and service.url are present.
    val serviceId = metadata["service.id"]
    val serviceUrl = metadata["service.url"]
    // A missing session name becomes "". The report counts as completed only when the value is
    // exactly "true".
    return PersistentSessionReport(
        source,
        metadata["session.name"] ?: "",
        metadata["completed"] == "true",
        if (serviceId != null && serviceUrl != null) ConnectionSettings(serviceId, serviceUrl) else null,
        entries.sortedBy { it.id }
    )
}
