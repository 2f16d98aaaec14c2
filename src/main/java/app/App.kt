package app

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import app.datastore.createDataStore
import app.pref.Pref
import app.pref.PrefUtils

/**
 * One store per process for the "preferences" file; DataStore does not allow two active stores on
 * the same file.
 */
private val Context.preferencesStore: DataStore<Preferences> by createDataStore("preferences")

/**
 * Application base class. It owns the preferences DataStore, loads it once at start and hands
 * the loaded values to [setupPreferences]; every changed preference reaches
 * [onPreferenceChanged].
 */
abstract class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // The store is loaded once per process, as on a device, even where a host (Robolectric)
        // creates an Application for each test in one process.
        val firstInProcess = current == null
        // Set before initialization starts, so code reached from initializeAsync can already call
        // app().
        current = this
        if (firstInProcess) {
            PrefUtils.initializeAsync()
        }
    }

    /** Binds each preference source to the values loaded from the store. */
    open fun setupPreferences(preferences: Preferences) {}

    /** Reports a preference that was set to a new value. */
    open fun <T> onPreferenceChanged(pref: Pref<T>, oldValue: T) {}

    companion object {
        /**
         * Volatile, so threads other than the main one see the instance once onCreate has set it.
         */
        @Volatile
        private var current: App? = null

        /**
         * Throws IllegalStateException when called before any App.onCreate has run.
         */
        fun app(): App = checkNotNull(current) { "The application has not been created." }

        fun dataStore(context: Context): DataStore<Preferences> = context.preferencesStore
    }
}
