/*
 * Kodein factory that builds a FileSystemSessionReportReader from the container's ObjectMapper.
 */
package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

private object FileSystemSessionReportReaderBinding :
  (NoArgSimpleBindingKodein<*>) -> FileSystemSessionReportReader {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): FileSystemSessionReportReader {

    // This uses the same ObjectMapper binding as ZipSessionReportReaderBinding, so both readers
    // parse with a mapper from ObjectMapperFactory.newMapper.
    return FileSystemSessionReportReader(kodein.instance<ObjectMapper>())
  }
}
