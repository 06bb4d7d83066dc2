package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.TestElementIconService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.desktop.model.resourceAccess.TestElementIconService]. */
class TestElementIconServiceBindType : TypeReference<TestElementIconService>()
