package com.jetbrains.assist

import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider]. */
class AvailableTestExecutionStatusesProviderBindType : TypeReference<AvailableTestExecutionStatusesProvider>()
