package com.jetbrains.assist

import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader]. */
class UnifiedSessionReportReaderSingletonType : TypeReference<UnifiedSessionReportReader>()
