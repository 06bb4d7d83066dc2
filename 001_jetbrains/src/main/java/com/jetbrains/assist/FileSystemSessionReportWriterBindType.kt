package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter]. */
class FileSystemSessionReportWriterBindType : TypeReference<FileSystemSessionReportWriter>()
