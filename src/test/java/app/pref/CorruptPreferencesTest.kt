/*
 * Starts the app with its preferences file already unreadable and checks that startup falls back
 * to empty preferences and to the flag defaults. The test application writes the bad file before
 * App.onCreate runs. It then passes whatever App restores to a future that the test waits on.
 */
package app.pref

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import app.App
import app.datastore.getPreferencesFile
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** An application whose stored preferences are corrupt when it starts. */
class CorruptStoreApplication : App() {
    val restored = CompletableFuture<Preferences>()

    override fun onCreate() {
        // Written before super.onCreate so that the first read of the store named "preferences"
        // finds these bytes instead of valid data.
        getPreferencesFile("preferences").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(0x0a, 0x7f, 0x01)) }
        super.onCreate()
    }

    /**
     * Captures the preferences that App hands over after loading, so the test can inspect them.
     */
    override fun setupPreferences(preferences: Preferences) {
        restored.complete(preferences)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = CorruptStoreApplication::class)
class CorruptPreferencesTest {
    @Test
    fun corruptStoreStartsWithTheDefaults() {
        val app = RuntimeEnvironment.getApplication() as CorruptStoreApplication
        // Waits up to five seconds for startup to restore the preferences, which must be empty.
        assertEquals(emptyPreferences(), app.restored.get(5, TimeUnit.SECONDS))
        // With nothing stored, the flag reads as enabled.
        assertTrue(FlagPref.IS_FIRST_VIEWER_LAUNCH.isEnabled())
    }
}
