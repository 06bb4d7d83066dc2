/*
 * Kodein factory that builds a ZipSessionReportReader from the container's ObjectMapper.
 */
package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

private object ZipSessionReportReaderBinding : (NoArgSimpleBindingKodein<*>) -> ZipSessionReportReader {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): ZipSessionReportReader {

    // This uses the same ObjectMapper binding as FileSystemSessionReportReaderBinding, so both
    // readers share one mapper configuration.
    return ZipSessionReportReader(kodein.instance<ObjectMapper>())
  }
}
