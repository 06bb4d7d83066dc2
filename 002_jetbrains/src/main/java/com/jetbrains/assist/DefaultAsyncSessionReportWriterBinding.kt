/*
 * Kodein factory that builds a DefaultAsyncSessionReportWriter around the container's
 * ObjectMapper. The writer therefore serializes with whatever mapper the ObjectMapper binding
 * produces, which is ObjectMapperFactory.newMapper.
 */
package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.assist.model.persistence.filesystem.DefaultAsyncSessionReportWriter
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

private object DefaultAsyncSessionReportWriterBinding :
  (NoArgSimpleBindingKodein<*>) -> DefaultAsyncSessionReportWriter {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): DefaultAsyncSessionReportWriter {
    return DefaultAsyncSessionReportWriter(
      kodein.instance<ObjectMapper>()
    )
  }
}
