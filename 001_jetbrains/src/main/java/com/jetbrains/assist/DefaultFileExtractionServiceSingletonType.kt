package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultFileExtractionService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.desktop.model.resourceAccess.DefaultFileExtractionService]. */
class DefaultFileExtractionServiceSingletonType : TypeReference<DefaultFileExtractionService>()
