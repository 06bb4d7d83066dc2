/*
 * Exception carrying the rejected key, whose toString is appended to the message.
 */
package com.jetbrains.settings.engine

class NotSupportedSettingsKeyException(message: String, val relatedKey: SettingKey<*>) :
    Exception("$message | KEY: $relatedKey")
