/*
 * Subclassing TypeReference keeps ApplicationContainer in the generic superclass, where Kodein
 * reads it.
 */
package com.jetbrains.assist

import org.kodein.di.TypeReference

class ApplicationContainerTypeRef : TypeReference<ApplicationContainer>()
