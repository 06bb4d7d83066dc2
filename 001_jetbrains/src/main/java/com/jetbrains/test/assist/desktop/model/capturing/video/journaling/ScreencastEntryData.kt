package com.jetbrains.test.assist.desktop.model.capturing.video.journaling

import com.jetbrains.test.assist.model.journaling.FileEntryData
import com.jetbrains.test.assist.model.journaling.PathDescriptor

/** A screen recording ([path]) and, when one was taken, a [preview] image of it. */
class ScreencastEntryData(path: PathDescriptor, val preview: PathDescriptor? = null) : FileEntryData(path) {
    override fun equals(other: Any?) = super.equals(other) && (other as ScreencastEntryData).preview == preview
    override fun hashCode() = 31 * super.hashCode() + preview.hashCode()
}
