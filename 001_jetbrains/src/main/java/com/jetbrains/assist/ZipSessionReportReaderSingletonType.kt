package com.jetbrains.assist

import com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader]. */
class ZipSessionReportReaderSingletonType : TypeReference<ZipSessionReportReader>()
