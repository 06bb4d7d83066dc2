package com.jetbrains.assist.model.persistence.recents.descriptors

import kotlinx.serialization.Serializable

/**
 * Details of a local report
 */
@Serializable
class SessionReportRecentItemDescriptor(
    override val name: String,
    override val lastAccessTimestamp: Long,
    override val absolutePath: String,
    override val isCompleted: Boolean,
) : LocalRecentItemDescriptor(), CompletableRecentItemDescriptor, PublishableRecentItemDescriptor
