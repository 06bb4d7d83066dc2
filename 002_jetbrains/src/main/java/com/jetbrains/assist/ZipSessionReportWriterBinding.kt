/*
 * Kodein factory producing a ZipSessionReportWriter. It needs nothing from the container and
 * ignores the kodein argument.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.filesystem.ZipSessionReportWriter
import org.kodein.di.bindings.NoArgSimpleBindingKodein

private object ZipSessionReportWriterBinding :
  (NoArgSimpleBindingKodein<*>) -> ZipSessionReportWriter {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): ZipSessionReportWriter =
    ZipSessionReportWriter()
}
