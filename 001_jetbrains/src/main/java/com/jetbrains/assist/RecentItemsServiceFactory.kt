/*
 * Builds a RecentItemsService from the container's SettingsService, the same dependency
 * RecentItemsPublicationsServiceFactory resolves; resolution fails without that binding.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import com.jetbrains.settings.engine.SettingsService
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal val RecentItemsServiceFactory: NoArgSimpleBindingKodein<Any>.() -> RecentItemsService = {
    RecentItemsService(instance<SettingsService>())
}
