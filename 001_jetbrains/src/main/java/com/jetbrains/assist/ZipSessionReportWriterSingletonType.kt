package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.filesystem.ZipSessionReportWriter
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.model.persistence.filesystem.ZipSessionReportWriter]. */
class ZipSessionReportWriterSingletonType : TypeReference<ZipSessionReportWriter>()
