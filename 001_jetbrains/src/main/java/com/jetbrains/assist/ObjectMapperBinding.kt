/*
 * Builds the Jackson ObjectMapper through ObjectMapperFactory, passing the bound
 * AvailableTestExecutionStatusesProvider; the file-system and zip session report reader factories
 * both resolve this mapper.
 */
package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.test.assist.model.persistance.session.json.ObjectMapperFactory
import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal val ObjectMapperBinding: NoArgSimpleBindingKodein<Any>.() -> ObjectMapper = {
    ObjectMapperFactory.newMapper(instance<AvailableTestExecutionStatusesProvider>())
}
