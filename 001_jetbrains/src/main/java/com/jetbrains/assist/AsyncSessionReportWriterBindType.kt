package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter]. */
class AsyncSessionReportWriterBindType : TypeReference<AsyncSessionReportWriter>()
