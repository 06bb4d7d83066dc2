package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.DefaultTemporaryFileNameProvider
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.model.persistence.DefaultTemporaryFileNameProvider]. */
class DefaultTemporaryFileNameProviderSingletonType : TypeReference<DefaultTemporaryFileNameProvider>()
