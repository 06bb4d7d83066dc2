/*
 * Builds a UserInformationService for a Kodein binding from the OptionsRegistry resolved out of
 * the container, which is its single constructor argument.
 */
package com.jetbrains.assist

import com.jetbrains.settings.model.OptionsRegistry
import com.jetbrains.user.UserInformationService
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

internal object UserInformationServiceFactory : (NoArgSimpleBindingKodein<*>) -> UserInformationService {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): UserInformationService {
        val optionsRegistry = kodein.instance<OptionsRegistry>()
        return UserInformationService(optionsRegistry)
    }
}
