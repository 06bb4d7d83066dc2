package com.jetbrains.assist

import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestCaseStepResourceManager
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestCaseStepResourceManager]. */
class DefaultTestCaseStepResourceManagerSingletonType : TypeReference<DefaultTestCaseStepResourceManager>()
