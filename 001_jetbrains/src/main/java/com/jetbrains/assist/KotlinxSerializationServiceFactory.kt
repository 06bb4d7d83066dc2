/*
 * Supplies a KotlinxSerializationService to the Kodein container, constructed with no arguments
 * and depending on no other binding.
 */
package com.jetbrains.assist

import com.jetbrains.serialization.KotlinxSerializationService
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal val KotlinxSerializationServiceFactory: NoArgSimpleBindingKodein<Any>.() -> KotlinxSerializationService = {
    KotlinxSerializationService()
}
