/*
 * Builds the ZipSessionReportReader from the container's ObjectMapper, the same binding
 * FileSystemSessionReportReaderFactory uses; UnifiedSessionReportReaderFactory combines both
 * readers.
 */
package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal val ZipSessionReportReaderFactory: NoArgSimpleBindingKodein<Any>.() -> ZipSessionReportReader = {
  ZipSessionReportReader(instance<ObjectMapper>())
}
