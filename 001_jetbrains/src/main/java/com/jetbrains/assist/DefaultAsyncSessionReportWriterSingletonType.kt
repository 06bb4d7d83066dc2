package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.filesystem.DefaultAsyncSessionReportWriter
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.model.persistence.filesystem.DefaultAsyncSessionReportWriter]. */
class DefaultAsyncSessionReportWriterSingletonType : TypeReference<DefaultAsyncSessionReportWriter>()
