package com.jetbrains.assist

import com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader]. */
class FileSystemSessionReportReaderBindType : TypeReference<FileSystemSessionReportReader>()
