/*
 * Kodein factory that builds the ObjectMapper through ObjectMapperFactory.newMapper, passing in
 * the container's AvailableTestExecutionStatusesProvider.
 */
package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.test.assist.model.persistance.session.json.ObjectMapperFactory
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

private object ObjectMapperBinding : (NoArgSimpleBindingKodein<*>) -> ObjectMapper {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): ObjectMapper {
    // The mapper depends on whichever statuses provider the container binds. Every reader or
    // writer that asks for an ObjectMapper therefore needs that binding too.
    return ObjectMapperFactory.newMapper(kodein.instance<AvailableTestExecutionStatusesProvider>())
  }
}
