/*
 * Builds the FileSystemSessionReportReader from the container's ObjectMapper, which
 * ObjectMapperBinding derives from AvailableTestExecutionStatusesProvider, so that provider must
 * be bound too.
 */
package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal val FileSystemSessionReportReaderFactory: NoArgSimpleBindingKodein<Any>.() -> FileSystemSessionReportReader = {
  FileSystemSessionReportReader(instance<ObjectMapper>())
}
