package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.recents.RecentItemsPublicationsService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.model.persistence.recents.RecentItemsPublicationsService]. */
class RecentItemsPublicationsServiceSingletonType : TypeReference<RecentItemsPublicationsService>()
