package com.adobe.aero.viewerlib.settings

import config.SettingKey

/**
 * Provides access to application settings.
 */
object SettingsManager {

    /**
     * Returns the value for a setting, if available.
     */
    fun getValue(setting: SettingKey): String? {
        // Null means the native layer has no value for this key.
        return valueForKeyNative(setting.key())
    }

    /**
     * Returns the value for a setting.
     * @throws IllegalArgumentException if the value is null
     */
    fun requireValue(setting: SettingKey): String {
        // The message does not name the key, so failures must be traced from the call site.
        return requireNotNull(getValue(setting)) { "Required value was null." }
    }

    private external fun valueForKeyNative(key: String): String?
}
