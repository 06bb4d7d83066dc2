/*
 * Builds a UnifiedSessionReportReader from the file-system and zip session report readers, in that
 * order; both are built from the bound ObjectMapper, so AvailableTestExecutionStatusesProvider
 * must resolve too.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal val UnifiedSessionReportReaderFactory: NoArgSimpleBindingKodein<Any>.() -> UnifiedSessionReportReader = {
  UnifiedSessionReportReader(instance<FileSystemSessionReportReader>(), instance<ZipSessionReportReader>())
}
