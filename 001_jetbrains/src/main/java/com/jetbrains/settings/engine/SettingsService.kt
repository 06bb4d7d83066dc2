package com.jetbrains.settings.engine

import com.jetbrains.serialization.JsonSerializationService

import java.io.Serializable

/**
 * Stores typed option values by [SettingKey]; values are kept in the JSON form given by the
 * serialization service.
 */
interface SettingsService {
    /**
     * @return the stored value, or null when none is stored
     */
    fun <T : Serializable> getOptionValue(key: SettingKey<T>): T?

    /**
     * Stores [value]; null clears the stored value.
     */
    fun <T : Serializable> setOptionValue(key: SettingKey<T>, value: T?)

    fun getSerializationService(): JsonSerializationService
}
