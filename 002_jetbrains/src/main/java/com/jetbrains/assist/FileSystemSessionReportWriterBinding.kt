/*
 * Kodein factory producing a FileSystemSessionReportWriter with no container dependencies. Unlike
 * DefaultAsyncSessionReportWriter, it is built without an ObjectMapper.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter
import org.kodein.di.bindings.NoArgSimpleBindingKodein

private object FileSystemSessionReportWriterBinding :
  (NoArgSimpleBindingKodein<*>) -> FileSystemSessionReportWriter {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): FileSystemSessionReportWriter =
    FileSystemSessionReportWriter()
}
