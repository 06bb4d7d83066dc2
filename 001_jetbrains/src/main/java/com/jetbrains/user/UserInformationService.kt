/*
 * Registers two string options, Name and Email, in the User section of the given options registry
 * when constructed, each backed by its own private setting key.
 */
package com.jetbrains.user

import com.jetbrains.settings.engine.SettingKey
import com.jetbrains.settings.engine.privateSettingKeys
import com.jetbrains.settings.model.DefaultOptionsSection
import com.jetbrains.settings.model.OptionsRegistry
import com.jetbrains.settings.model.StringOptionFieldDescriptor

/**
 * Provides user information such as name and e-mail as settings registered in the options registry.
 */
class UserInformationService(private val optionsRegistry: OptionsRegistry) {

    private val userNameKey: SettingKey<String> by privateSettingKeys()
    private val userEmailKey: SettingKey<String> by privateSettingKeys()

    init {
        // Property initializers and init blocks run in declaration order, so both keys already
        // exist when they are registered here.
        optionsRegistry.register(DefaultOptionsSection.User, StringOptionFieldDescriptor("User", "Name", userNameKey)
        )
        optionsRegistry.register(DefaultOptionsSection.User, StringOptionFieldDescriptor("User", "Email", userEmailKey)
        )
    }
}
