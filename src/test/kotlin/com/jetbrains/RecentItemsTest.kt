/*
 * Checks that the recent-items store persists its descriptors through the preferences held by
 * PrivatePreferences, so that a service from a fresh container sees what an earlier one wrote.
 * Each test writes through one service instance and reads through new ones from recents() or
 * preferences.container(), which proves the items were persisted and not just held in memory.
 * Items are keyed by id. For local items the id is the file path string, and for the remote item
 * it is its URL. A later item with the same id replaces the earlier one, even when it is of
 * another kind. Publication info is kept per item, and the last record for an item wins.
 */
package com.jetbrains

import com.jetbrains.assist.instance
import com.jetbrains.assist.model.persistence.recents.RecentItemsPublicationsService
import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import com.jetbrains.assist.model.persistence.recents.descriptors.BundleRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.RecentItemPublicationInfo
import com.jetbrains.assist.model.persistence.recents.descriptors.RemoteRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.SessionReportRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.recentBundle
import com.jetbrains.assist.model.persistence.recents.recentPublishedSessionReport
import com.jetbrains.assist.model.persistence.recents.recentSessionReport
import com.jetbrains.assist.model.persistence.recents.removeLocalRecent
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RecentItemsTest {
    /**
     * Shared by every container the test creates; removing it after each test keeps stored recents
     * from reaching the next test.
     */
    private val preferences = PrivatePreferences()
    /**
     * Builds a new container on each call, so each call yields a service that must read back what
     * earlier instances stored.
     */
    private fun recents() = preferences.container().instance<RecentItemsService>()

    @AfterEach
    fun removePreferences() = preferences.remove()

    @Test
    fun `recent bundles, reports and remote items are kept in the settings and read by a new service`(@TempDir folder: Path) {
        val recents = recents()
        val bundle = recents.recentBundle("Sample", folder.resolve("sample.bundle"))
        recents.recentSessionReport("Session", folder.resolve("session.report"), true)
        recents.add(RemoteRecentItemDescriptor("Remote", 7, "https://example.org/suite"))

        // Keyed by id: local items take their path string as id and the remote item takes its URL,
        // as the expected key set on the next line shows.
        val items = recents().getItems().associateBy { it.id }
        assertEquals(setOf(folder.resolve("sample.bundle").toString(), folder.resolve("session.report").toString(), "https://example.org/suite"), items.keys)
        val readBundle = items[bundle.id] as BundleRecentItemDescriptor
        // Comparing the timestamp checks that the stored value reads back exactly, not merely that
        // one is present.
        assertEquals(listOf("Sample", bundle.absolutePath, bundle.lastAccessTimestamp), listOf(readBundle.name, readBundle.absolutePath, readBundle.lastAccessTimestamp))
        val report = items[folder.resolve("session.report").toString()] as SessionReportRecentItemDescriptor
        assertEquals("Session", report.name)
        // The true passed to recentSessionReport comes back as isCompleted.
        assertTrue(report.isCompleted)
        assertEquals("Remote", (items["https://example.org/suite"] as RemoteRecentItemDescriptor).name)
    }

    @Test
    fun `an item with the id of a kept one replaces it, and items are removed one by one or all at once`(@TempDir folder: Path) {
        val recents = recents()
        val path = folder.resolve("a.bundle")
        recents.recentBundle("First", path)
        recents.recentBundle("Second", path)
        // Both bundles share the path-derived id, so the second replaces the first instead of
        // adding a duplicate: one item, named Second.
        assertEquals(listOf("Second"), recents().getItems().map { it.name })
        // Replacement also works across kinds: a session report at the same path evicts the
        // bundle.
        recents.recentSessionReport("Report", path, false)
        assertEquals(listOf("Report"), recents().getItems().map { it.name })

        recents.recentBundle("Other", folder.resolve("b.bundle"))
        // removeLocalRecent takes a Path and removes the item whose id is that path's string,
        // leaving the item for b.bundle.
        recents.removeLocalRecent(path)
        assertEquals(listOf("Other"), recents().getItems().map { it.name })
        // remove returns the removed descriptor, or null when no item has that id.
        assertNull(recents.remove("unknown"))
        assertEquals("Other", recents.remove(folder.resolve("b.bundle").toString())!!.name)
        assertTrue(recents().getItems().isEmpty())

        recents.recentBundle("Again", path)
        // clear drops every stored item, and a fresh service confirms this.
        recents.clear()
        assertTrue(recents().getItems().isEmpty())
    }

    @Test
    fun `publication info is kept per publishable item`(@TempDir folder: Path) {
        // Both services come from this one container while writing; only the final read uses a new
        // container.
        val container = preferences.container()
        val recents = container.instance<RecentItemsService>()
        val report = recents.recentSessionReport("Session", folder.resolve("one.report"), true)
        val other = recents.recentSessionReport("Other", folder.resolve("two.report"), true)
        val publications = container.instance<RecentItemsPublicationsService>()
        assertNull(publications[report])
        publications.recentPublishedSessionReport(report, 5, "tracker", "Tracker", "ISSUE-1")
        publications.recentPublishedSessionReport(other, 6, "tracker", "Tracker", "ISSUE-2")
        // A second publication for report overwrites its first one (5, ISSUE-1), so the read-back
        // holds 8 and ISSUE-3 while other keeps its own record.
        publications.recentPublishedSessionReport(report, 8, "tracker", "Tracker", "ISSUE-3")
        // A fresh container shows that publication info is persisted, not only held in memory.
        val again = preferences.container().instance<RecentItemsPublicationsService>()
        assertEquals(RecentItemPublicationInfo(8, "tracker", "Tracker", "ISSUE-3"), again[report])
        assertEquals(RecentItemPublicationInfo(6, "tracker", "Tracker", "ISSUE-2"), again[other])
    }
}
