package app.pref

import app.App
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch

/**
 * Application preference utilities, a set of utility functions and classes used to help model
 * application preferences.
 */
internal object PrefUtils {

    /**
     * Latch released once the in-memory cache is initialized.
     */
    private val initLatch = CountDownLatch(1)

    // A singular scope for saving preferences to disk.
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Initialize the preference store asynchronously, releasing waiting readers
     * once the stored preferences have been loaded.
     */
    fun initializeAsync() {
        // Fails with IllegalArgumentException if called again once the latch is released.
        require(initLatch.count == 1L)
        val begin = System.currentTimeMillis()
        scope.launch {
            // Read the application datastore.
            val preferences: Preferences = App.dataStore(App.app())
                .data.catch { exception ->
                    Timber.e(exception, "Failed to initialize preferences")
                    // Release readers at once on failure: unreadable preferences start from the
                    // defaults.
                    initLatch.countDown()
                    emit(emptyPreferences())
                }.first()

            // Hand the loaded preferences to the application.
            App.app().setupPreferences(preferences)

            // On the normal path the latch opens only after setupPreferences, so readers see
            // restored values.
            initLatch.countDown()
            val end = System.currentTimeMillis()
            Timber.i("DataStore initialization time: ${end - begin}ms")
        }
    }

    /**
     * Report a changed preference to the application.
     */
    fun <T> notifyPrefChanged(pref: Pref<T>, value: T) {
        Timber.d("Changed pref $pref to value=$value")
        App.app().onPreferenceChanged(pref, value)
    }

    /**
     * Block until the preferences have been initialized.
     */
    fun awaitInitialization() {
        // Do nothing when the datastore is already initialized.
        if (initLatch.count <= 0)
            // Fast path that skips timing and logging once loaded.
            return

        val begin = System.currentTimeMillis()
        // Waits with no timeout; calling this on the main thread before initializeAsync would
        // hang.
        initLatch.await()
        Timber.w("Blocked on initialization for ${System.currentTimeMillis() - begin}ms")
    }
}
