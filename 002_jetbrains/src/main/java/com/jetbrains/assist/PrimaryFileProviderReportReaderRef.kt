/*
 * Captures UnifiedSessionReportReader as the type PrimaryFileProviderBinding resolves for its
 * report reader.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import org.kodein.di.TypeReference

class PrimaryFileProviderReportReaderRef : TypeReference<UnifiedSessionReportReader>()
