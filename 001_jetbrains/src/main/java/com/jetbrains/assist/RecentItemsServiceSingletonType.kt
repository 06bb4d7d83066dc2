package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.assist.model.persistence.recents.RecentItemsService]. */
class RecentItemsServiceSingletonType : TypeReference<RecentItemsService>()
