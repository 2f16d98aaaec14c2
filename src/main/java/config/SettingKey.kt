package config

/** Keys of the settings the engine holds (read through SettingsManager). */
enum class SettingKey(private val key: String) {
    /**
     * The strings are the names the engine looks settings up by; changing one breaks the lookup.
     */
    SETTING_API_KEY("api_key"),
    SETTING_REPORT_ABUSE_URL("report_abuse_url");

    fun key(): String = key
}
