/*
 * Tests writing, reading, copying and extracting session reports, all built around one in-memory
 * live report whose journal is filled while the container's async writer streams it to disk.
 * writeLive starts the writer and then adds eleven journal entries, including a file, a screencast
 * and two status entries. It then completes the report, terminates the writing lifetime and waits
 * for the future that yields the written path. The reader opens that path, or folder and zip
 * copies made by the synchronous writers, and each result is compared entry by entry with the live
 * journal. Other tests check that paths which are not reports fail with IOException. They also
 * check that extracting an attachment from a persisted report copies the file out, while the live
 * report hands back the source path.
 */
package com.jetbrains

import com.jetbrains.assist.desktop.model.resourceAccess.FileExtractionService
import com.jetbrains.assist.instance
import com.jetbrains.assist.model.persistence.AbstractFileNameProvider
import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.ZipSessionReportWriter
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.desktop.model.capturing.video.journaling.ScreencastEntryData
import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.journaling.Journal
import com.jetbrains.test.assist.model.journaling.JournalView
import com.jetbrains.test.assist.model.journaling.PathDescriptor
import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport
import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import com.jetbrains.test.assist.model.sessions.guided.controllers.StepProcessingStatusEntryData
import com.jetbrains.test.assist.model.sessions.guided.controllers.TestExecutionStatusEntryData
import com.jetbrains.test.assist.model.sessions.guided.steps.indexing.StepProcessingStatus
import com.jetbrains.test.assist.model.sessions.reports.SessionReport
import com.jetbrains.test.assist.model.sessions.reports.createInMemorySessionReport
import com.jetbrains.test.processing.journaling.MessageEntryData
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance

class ReportTest {
    private val container = TestContainer()
    private val reader = container.instance<UnifiedSessionReportReader>()
    /**
     * The first status the provider offers; the read-back check asserts the very same instance, so
     * statuses read back must resolve to the provider's objects rather than to equal copies.
     */
    private val passed = container.instance<AvailableTestExecutionStatusesProvider>().availableStatuses.first()
    /**
     * live wraps this journal, so entries added to journal later appear in live's journal and
     * reach the writer.
     */
    private val journal = Journal()
    private val live = journal.createInMemorySessionReport("Session", ConnectionSettings("tms", "https://tms"))

    /** Writes [live] to [folder]/live through the container's async writer: 11 entries, ids 1..11. */
    private fun writeLive(folder: Path): Path {
        // These three files are the attachment sources, and their contents are what extraction
        // must later reproduce.
        val notes = Files.writeString(folder.resolve("notes.log.txt"), "file bytes")
        val video = Files.writeString(folder.resolve("video.mp4"), "video bytes")
        val preview = Files.writeString(folder.resolve("preview.png"), "preview bytes")
        val lifetime = LifetimeDefinition()
        // Writing starts before any entry is added, so the writer receives entries as they arrive
        // rather than from a finished report.
        val written = container.instance<AsyncSessionReportWriter>()
            .startWriting(lifetime, live, folder.resolve("live"), container.instance<BackgroundThreadDispatcher>())
        // Ids follow insertion order from 1: message 1, file 2, screencast 3, step status 4, test
        // status 5, messages 6 to 11. The extraction calls below rely on these ids.
        journal.add(MessageEntryData("hello"), "test-1", "step 1")
        journal.add(FileEntryData(notes))
        journal.add(ScreencastEntryData(PathDescriptor(video), PathDescriptor(preview)))
        journal.add(StepProcessingStatusEntryData(StepProcessingStatus.Passed))
        journal.add(TestExecutionStatusEntryData("all good", passed))
        for (i in 6..11) journal.add(MessageEntryData("message $i"))
        // The report is completed before the lifetime ends, so the reader later sees isCompleted
        // as true; get waits at most ten seconds for the written path.
        live.complete()
        lifetime.terminate()
        return written.get(10, TimeUnit.SECONDS)
    }

    private fun assertReadsAsLive(report: PersistentSessionReport) {
        assertEquals("Session", report.sessionName)
        assertTrue(report.isCompleted.value)
        assertEquals(ConnectionSettings("tms", "https://tms"), report.externalServiceConnection)
        // Entries are compared as ordered lists, so their order and data must both survive the
        // round trip.
        assertEquals(live.journal.entries.toList(), report.journal.entries.toList())
        // Index 4 is the fifth entry, the TestExecutionStatusEntryData added in writeLive.
        assertSame(passed, (report.journal.entries[4].data as TestExecutionStatusEntryData).status)
    }

    /**
     * Extracts the attachment called name from entry entryId into target and returns its text.
     * Callers reuse one target, so each extraction has to replace what is already there.
     */
    private fun extracted(report: PersistentSessionReport, entryId: Long, name: String, target: Path): String {
        report.extractAttachment(entryId, name, target)
        return Files.readString(target)
    }

    @Test
    fun `a written report reads back with its entries, attachments extract and the extraction service finds files`(@TempDir folder: Path) {
        val path = writeLive(folder)
        val report = reader.read(path)
        assertEquals(path, report.source)
        assertReadsAsLive(report)
        // The target already holds longer text, so the equality checks also prove that extraction
        // replaces the whole file rather than writing over its start.
        val target = Files.writeString(folder.resolve("out"), "old and longer content")
        assertEquals("file bytes", extracted(report, 2, "notes.log.txt", target))
        // Entry 3 is the screencast; its preview file is found by name, just like the notes file
        // of entry 2.
        assertEquals("preview bytes", extracted(report, 3, "preview.png", target))

        val service = container.instance<FileExtractionService>()
        val fileData = live.journal.entries[1].data as FileEntryData
        // For the live report the file is still at its source, so extraction returns that path
        // unchanged.
        assertEquals(Paths.get(fileData.path.sourcePath), service.extractFileIfRequired(live, 2, fileData).getOrNull())
        // For the persisted report the file is copied to a new temporary path whose name ends in
        // .txt, taken from the original file name.
        val temporary = service.extractFileIfRequired(report, 2, fileData).getOrNull()!!
        try {
            assertNotEquals(Paths.get(fileData.path.sourcePath), temporary)
            assertTrue(temporary.fileName.toString().endsWith(".txt"))
            assertEquals("file bytes", Files.readString(temporary))
        } finally {
            // The temporary file sits in a directory of its own, which must be empty before it can
            // be deleted; hence the file is deleted first and its parent second.
            Files.delete(temporary)
            Files.delete(temporary.parent)
        }
    }

    @Test
    fun `a report copies to a folder and to a zip, from a folder or a zip, and reads back equal`(@TempDir folder: Path) {
        val fromFolder = reader.read(writeLive(folder))
        val zipWriter = container.instance<ZipSessionReportWriter>()
        val folderWriter = container.instance<FileSystemSessionReportWriter>()

        // The zip target already exists with unrelated content, so the writer has to replace it.
        val zip = Files.writeString(folder.resolve("session.report"), "whatever was there")
        zipWriter.write(fromFolder, zip)
        folderWriter.write(fromFolder, folder.resolve("copy"))
        // Reading the zip back and writing it out again covers copies whose source is a zip as
        // well as a folder.
        val fromZip = reader.read(zip)
        zipWriter.write(fromZip, folder.resolve("again.report"))
        folderWriter.write(fromZip, folder.resolve("unzipped"))

        // Each of the four copies must read as the live report, report its own path as source, and
        // still yield the preview attachment.
        for (copy in listOf("session.report", "copy", "again.report", "unzipped")) {
            val report = reader.read(folder.resolve(copy))
            assertEquals(folder.resolve(copy), report.source)
            assertReadsAsLive(report)
            assertEquals("preview bytes", extracted(report, 3, "preview.png", folder.resolve("$copy.png")))
        }
    }

    @Test
    fun `paths that are neither a report folder nor a report zip fail to read`(@TempDir folder: Path) {
        val text = Files.writeString(folder.resolve("notes.txt"), "not a zip")
        val emptyFolder = Files.createDirectory(folder.resolve("empty"))
        val otherZip = folder.resolve("other.report")
        // A well-formed zip that lacks report content, so the reader must look at the archive's
        // contents and not only at its format.
        ZipOutputStream(Files.newOutputStream(otherZip)).use { it.putNextEntry(ZipEntry("readme.md")); it.write(1) }
        // The missing path, the plain text file, the empty folder and the foreign zip must each
        // fail with IOException; the path serves as the assertion message.
        for (path in listOf(folder.resolve("missing"), text, emptyFolder, otherZip)) {
            assertThrows(IOException::class.java, { reader.read(path) }, path.toString())
        }
    }

    @Test
    fun `extraction fails for a missing attachment and for another kind of report`(@TempDir folder: Path) {
        val report = reader.read(writeLive(folder))
        // failed extractions leave their temporary files: keep them under the test's folder
        val service = container.override("Temporary files") {
            bind<TemporaryFileNameProvider>() with instance(TemporaryFiles(folder))
        }.instance<FileExtractionService>()
        // Entry 2 has no attachment by that name.
        assertThrows(IOException::class.java) { report.extractAttachment(2, "absent.txt", folder.resolve("out")) }
        val missing = PathDescriptor(folder.resolve("absent.txt"))
        // extractFileIfRequired reports the failure through its Result instead of throwing.
        assertTrue(service.extractFileIfRequired(report, 2, missing).isFailure)
        // A report that is neither the live in-memory kind nor a persisted one; extracting from it
        // yields a failed Result holding an IOException.
        val other = object : SessionReport {
            override val sessionName = "Other"
            override val journal: JournalView = this@ReportTest.journal
            override val isCompleted: IPropertyView<Boolean> = true.reactive()
            override val externalServiceConnection: ConnectionSettings? = null
        }
        assertTrue(service.extractFileIfRequired(other, 2, missing).exceptionOrNull() is IOException)
    }

    /**
     * Supplies the test's folder as workingDir and t- as the directory prefix to the base
     * file-name provider.
     */
    private class TemporaryFiles(override val workingDir: Path) : AbstractFileNameProvider(), TemporaryFileNameProvider {
        override val directoryPrefix = "t-"
    }
}
