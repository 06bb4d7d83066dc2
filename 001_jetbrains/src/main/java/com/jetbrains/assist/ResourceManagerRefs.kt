package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.util.concurrent.InputOutputDispatcher
import org.kodein.di.TypeReference

/** Type references the resource manager binding resolves its three dependencies by. */
class ResourceManagerLifetimeRef : TypeReference<Lifetime>()
class ResourceManagerProviderRef : TypeReference<TemporaryFileNameProvider>()
class ResourceManagerDispatcherRef : TypeReference<InputOutputDispatcher>()
