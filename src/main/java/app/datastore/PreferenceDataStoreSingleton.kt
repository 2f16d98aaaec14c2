/*
 * Lazily builds one Preferences DataStore per delegate and returns that same instance to every
 * Context that reads the property. The first read creates the store under a lock. It runs the
 * migrations with the application context, uses the given scope and backs the store with the file
 * for name.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Creates a new [DataStore] instance using the preference serializer.
 */
internal class PreferenceDataStoreSingleton(
    private val name: String,
    private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    /**
     * Volatile so that the lock-free read in getValue sees a store published by another thread.
     */
    @Volatile
    private var cachedStore: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        return cachedStore ?: synchronized(lock) {
            // Checked again under the lock, because another thread may have created the store
            // while this one waited.
            if (cachedStore == null) {
                val applicationContext = thisRef.applicationContext
                cachedStore = PreferenceDataStoreFactory.create(
                    corruptionHandler = corruptionHandler,
                    migrations = produceMigrations(applicationContext),
                    scope = scope,
                ) {
                    // DataStore calls this producer to locate its file, "<name>.preferences_pb" in
                    // the DataStore directory.
                    applicationContext.getPreferencesFile(name)
                }
            }
            cachedStore!!
        }
    }
}
