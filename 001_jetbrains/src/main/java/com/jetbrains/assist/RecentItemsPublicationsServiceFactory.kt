/*
 * Builds a RecentItemsPublicationsService on top of whatever SettingsService the container binds;
 * resolution fails if no SettingsService is bound.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.recents.RecentItemsPublicationsService
import com.jetbrains.settings.engine.SettingsService
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal val RecentItemsPublicationsServiceFactory: NoArgSimpleBindingKodein<Any>.() -> RecentItemsPublicationsService = {
    RecentItemsPublicationsService(instance<SettingsService>())
}
