package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService]. */
class DefaultTestElementIconServiceSingletonType : TypeReference<DefaultTestElementIconService>()
