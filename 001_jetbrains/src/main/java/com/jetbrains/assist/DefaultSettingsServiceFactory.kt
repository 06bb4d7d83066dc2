/*
 * Builds a DefaultSettingsService for the Kodein container from the container's
 * JsonSerializationService and PreferencesFactory bindings; both must be bound, or resolution
 * fails.
 */
package com.jetbrains.assist

import com.jetbrains.serialization.JsonSerializationService
import com.jetbrains.settings.engine.DefaultSettingsService
import java.util.prefs.PreferencesFactory
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal val DefaultSettingsServiceFactory: NoArgSimpleBindingKodein<Any>.() -> DefaultSettingsService = {
    DefaultSettingsService(instance<JsonSerializationService>(), instance<PreferencesFactory>())
}
