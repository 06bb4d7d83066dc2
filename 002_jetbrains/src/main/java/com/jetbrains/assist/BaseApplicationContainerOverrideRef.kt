/*
 * Captures the nested BaseApplicationContainer.override type as a Kodein type reference.
 */
package com.jetbrains.assist

import org.kodein.di.TypeReference

class BaseApplicationContainerOverrideRef: TypeReference<BaseApplicationContainer.override>()
