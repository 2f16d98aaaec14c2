package app.pref

import app.App
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import timber.log.Timber
import kotlinx.coroutines.launch

/**
 * Model for a singular preference on the application.
 */
class PrefDelegate<T> (
    private val pref: Pref<T>,
    private val dataStoreKey: Preferences.Key<T>,
    private val cached: Boolean = false
) {
    private var value: T? = null

    /**
     * Fetch the current value of this preference.
     */
    fun get(default: T): T {
        // Blocks the calling thread until the store loads, so restored values are never
        // overwritten by defaults.
        PrefUtils.awaitInitialization()
        return synchronized(this) {
            // Initialize the preference's value after the preference store initializes.
            if (cached && value == null) {
                // For cached entries the first read writes the default, so later reads see a
                // value.
                setValue(default)
            }
            value ?: default
        }
    }

    /**
     * Restore a cached value.
     */
    fun setCachedValue(value: T) {
        synchronized(this) {
            this.value = value
        }
    }

    /**
     * Set the value of this preference.
     */
    fun setValue(value: T) {
        PrefUtils.awaitInitialization()
        synchronized(this) {
            val previousValue = this.value
            // Equal values are ignored, so repeating a set neither reports a change nor writes.
            if (previousValue != value) {
                Timber.i("Changing $pref from $previousValue to $value")
                this.value = value
                // Listeners hear of the change before the disk write, which runs later on the IO
                // scope.
                PrefUtils.notifyPrefChanged(pref, value)

                // Save the value to the data store. Writes may run in any order, so each one
                // writes the newest value.
                PrefUtils.scope.launch {
                    App.dataStore(App.app()).edit {
                        it.set(dataStoreKey, synchronized(this@PrefDelegate) { this@PrefDelegate.value } ?: value)
                    }
                }
            }
        }
    }
}
