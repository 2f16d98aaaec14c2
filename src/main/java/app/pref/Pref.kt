package app.pref

import app.App
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

interface Pref<T> {
    val dataStoreKey: Preferences.Key<T>

    /**
     * Default value for uninitialized preferences.
     */
    val defaultValue: T

    /**
     * Observe changes of this preference, delivering each value to the callback
     * within the given scope.
     */
    fun observePrefChange(scope: CoroutineScope, callback: (T) -> Unit) {
        // Runs until the scope is cancelled; cancel the scope to stop callbacks.
        scope.launch {
            // A missing key yields defaultValue, so the callback never receives null.
            App.dataStore(App.app()).data
                .map { it.get(dataStoreKey) ?: defaultValue }
                .collect { callback(it) }
        }
    }
}
