/*
 * Extension helpers for RecentItemsService. Each builder stamps a descriptor with the current
 * epoch milliseconds and the path's string form, passes it to add, and returns it. Removal does
 * not take a descriptor; it rebuilds the id from the path.
 */
@file:JvmName("RecentItemsServiceKt")

package com.jetbrains.assist.model.persistence.recents

import com.jetbrains.assist.model.persistence.recents.descriptors.BundleRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.LocalRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.SessionReportRecentItemDescriptor

import java.nio.file.Path

fun RecentItemsService.recentBundle(name: String, absolutePath: Path): BundleRecentItemDescriptor =
    BundleRecentItemDescriptor(name, System.currentTimeMillis(), absolutePath.toString())
        .also { add(it) }

/**
 * completed is stored on the descriptor unchanged.
 */
fun RecentItemsService.recentSessionReport(sessionName: String, absolutePath: Path, completed: Boolean): SessionReportRecentItemDescriptor =
    SessionReportRecentItemDescriptor(sessionName, System.currentTimeMillis(), absolutePath.toString(), completed)
        .also { add(it) }

fun RecentItemsService.removeLocalRecent(absolutePath: Path) {
    // Whether anything is removed depends on this computed id matching an id already in the
    // service; a miss is silently ignored.
    remove(LocalRecentItemDescriptor.calculateId(absolutePath))
}
