package com.jetbrains.assist

import com.jetbrains.user.UserInformationService
import org.kodein.di.TypeReference

/** Type reference for [com.jetbrains.user.UserInformationService]. */
class UserInformationServiceEagerSingletonType : TypeReference<UserInformationService>()
