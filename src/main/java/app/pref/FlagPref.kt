package app.pref

import androidx.annotation.BoolRes
import androidx.annotation.StringRes
import app.App
import app.BoolIds
import app.PrefKeyIds
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey

/**
 * Application boolean preference.
 *
 * Keys are string resources defined in [PrefKeyIds]; default values are boolean
 * resources defined in [BoolIds].
 */
enum class FlagPref(@StringRes keyId: Int, @BoolRes defaultId: Int) : Pref<Boolean> {
    ANALYTICS(PrefKeyIds.analytics, BoolIds.analytics),
    FORCE_COACHMARKS(PrefKeyIds.forceCoachmarks, BoolIds.forceCoachmarks),
    CRASH_REPORTING(PrefKeyIds.crashReporting, BoolIds.crashReporting),
    IS_FIRST_VIEWER_LAUNCH(PrefKeyIds.isFirstViewerLaunch, BoolIds.isFirstViewerLaunch),
    SKIP_SIGN_IN(PrefKeyIds.skipSignIn, BoolIds.skipSignIn);

    /**
     * Lazy because resources are unavailable until the application exists.
     */
    val prefKey: String by lazy { App.app().resources.getString(keyId) }
    override val dataStoreKey: Preferences.Key<Boolean> by lazy { booleanPreferencesKey(prefKey) }
    override val defaultValue: Boolean by lazy { App.app().resources.getBoolean(defaultId) }

    /**
     * No cached flag, so get() returns defaultValue until a value is set or restored.
     */
    private val delegate: PrefDelegate<Boolean> by lazy {
        PrefDelegate(this, dataStoreKey)
    }

    fun isEnabled() = delegate.get(defaultValue)

    fun setEnabled(value: Boolean) {
        delegate.setValue(value)
    }

    companion object FlagPrefCompanion {

        /**
         * Restore the boolean preferences from these preferences.
         *
         * This copies the cached DataStore values directly to their in-memory cache values.
         */
        fun restore(preferences: Preferences) {
            for (pref in values()) {
                val prefKey = pref.dataStoreKey
                // Absent keys are skipped, so those entries keep reading their resource default.
                if (preferences.contains(prefKey)) {
                    val value = preferences.get(prefKey)
                    if (value != null) {
                        // Sets only the memory copy, with no change report and no write back to
                        // the store.
                        pref.delegate.setCachedValue(value)
                    }
                }
            }
        }
    }
}
