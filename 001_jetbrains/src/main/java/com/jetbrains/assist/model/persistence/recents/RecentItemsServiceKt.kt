/*
 * Extensions that build local recent-item descriptors and store them through add. Each descriptor
 * is stamped with the current time and the path's string form. Removal recomputes the id from the
 * path with LocalRecentItemDescriptor.calculateId, so callers need not keep ids.
 */
@file:JvmName("RecentItemsServiceKt")

package com.jetbrains.assist.model.persistence.recents

import com.jetbrains.assist.model.persistence.recents.descriptors.BundleRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.LocalRecentItemDescriptor
import com.jetbrains.assist.model.persistence.recents.descriptors.SessionReportRecentItemDescriptor
import java.nio.file.Path

fun RecentItemsService.recentBundle(name: String, absolutePath: Path) : BundleRecentItemDescriptor {
    return BundleRecentItemDescriptor(name, System.currentTimeMillis(), absolutePath.toString()).also {
        // The descriptor is returned after it has been stored.
        add(it)
    }
}

fun RecentItemsService.recentSessionReport(sessionName: String, absolutePath: Path, completed: Boolean): SessionReportRecentItemDescriptor {
    return SessionReportRecentItemDescriptor(
        sessionName,
        System.currentTimeMillis(),
        absolutePath.toString(),
        completed
    ).also {
        add(it)
    }
}

fun RecentItemsService.removeLocalRecent(absolutePath: Path) {
    // Any removed descriptor returned by remove is discarded.
    remove(LocalRecentItemDescriptor.calculateId(absolutePath))
}
