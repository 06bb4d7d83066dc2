package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.TestCaseStepResourceManager
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.desktop.model.resourceAccess.TestCaseStepResourceManager]. */
class TestCaseStepResourceManagerBindType : TypeReference<TestCaseStepResourceManager>()
