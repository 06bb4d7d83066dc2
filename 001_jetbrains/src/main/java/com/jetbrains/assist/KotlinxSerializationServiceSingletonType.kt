package com.jetbrains.assist

import com.jetbrains.serialization.KotlinxSerializationService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.serialization.KotlinxSerializationService]. */
class KotlinxSerializationServiceSingletonType : TypeReference<KotlinxSerializationService>()
