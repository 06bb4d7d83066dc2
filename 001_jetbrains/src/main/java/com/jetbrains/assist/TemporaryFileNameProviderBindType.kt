package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.model.persistence.TemporaryFileNameProvider]. */
class TemporaryFileNameProviderBindType : TypeReference<TemporaryFileNameProvider>()
