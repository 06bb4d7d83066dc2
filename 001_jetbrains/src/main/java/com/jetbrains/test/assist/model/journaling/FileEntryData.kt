package com.jetbrains.test.assist.model.journaling

import com.jetbrains.io.Utils
import com.jetbrains.test.processing.journaling.JournalEntryData
import java.nio.file.Path

/** A file the journal names: where it is ([sourcePath]) and the name it is kept under ([fileName]). */
data class PathDescriptor(val sourcePath: String, val fileName: String) {
    constructor(path: Path) : this(path.toAbsolutePath().normalize().toString(), Utils.getFileNameAsString(path))
}

/** A file attached to the journal; report writers copy it into the report. */
open class FileEntryData(val path: PathDescriptor) : JournalEntryData {
    constructor(path: Path) : this(PathDescriptor(path))

    override fun equals(other: Any?) = other is FileEntryData && other.javaClass == javaClass && other.path == path
    override fun hashCode() = path.hashCode()
}

fun FileEntryData.getFileName(): String = path.fileName

fun FileEntryData.getSourcePath(): String = path.sourcePath
