/*
 * Captures InputOutputDispatcher as the type resolved for DefaultTestElementIconService's
 * dispatcher.
 */
package com.jetbrains.assist

import com.jetbrains.util.concurrent.InputOutputDispatcher
import org.kodein.di.TypeReference

class TestElementIconServiceDispatcherRef : TypeReference<InputOutputDispatcher>()
