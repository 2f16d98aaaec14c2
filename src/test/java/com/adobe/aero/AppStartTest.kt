/*
 * Robolectric tests of what AeroViewerApplication does at start and when preferences change: it
 * restores preferences, copies the engine assets, queues the analytics launch event, passes
 * settings to the engine and writes them to the store. Engine calls are seen through EngineCalls,
 * which records "[engine]" lines on System.err only while it is open. waitFor polls through
 * Hosts.waitUntil for results that other threads produce.
 */
package com.adobe.aero

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.preferencesOf
import app.datastore.PreferenceMapProto
import app.location.AppCacheDirs
import app.pref.FlagPref
import com.adobe.aero.viewerlib.RteApplicationBridge
import com.adobe.aero.viewerlib.analytics.AnalyticsServiceAndroid
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as AeroViewerApplication
    // The process keeps the first application's directories (AppCacheDirs), as the app does.
    private val cacheDir = AppCacheDirs.getCacheDirectory(app)
    private val filesDir = AppCacheDirs.getFilesDirectory(app)

    /**
     * Fails the test if the condition does not hold within waitUntil's default timeout of 5000 ms.
     */
    private fun waitFor(condition: () -> Boolean) = assertTrue(Hosts.waitUntil(condition = condition))

    @Test
    fun startLoadsPreferencesStartsTheEngineAndQueuesTheLaunchEvent() {
        // Preferences were loaded and restored: reads return the resource defaults.
        assertTrue(FlagPref.IS_FIRST_VIEWER_LAUNCH.isEnabled())
        // The engine assets were copied before the engine started.
        assertTrue(File(cacheDir, "EngineAssets.zip").isFile)
        // The launch event went through the engine stand-in and back into the analytics queue.
        val events = File(cacheDir, "saved_events.txt")
        // Polled, because the event is written to saved_events.txt later than startup.
        waitFor { events.isFile && events.readText().contains("\"event.type\":\"launch\"") }

        // Calls are recorded only while this block is open, so the engine is initialized again
        // here. The first initialize line shows the service URL and both directories.
        EngineCalls().use { engine ->
            RteApplicationBridge.initializeEngine(app, "0.23.4", 128)
            val initialize = engine.calls().first { it.startsWith("initialize(") }
            assertEquals(
                "initialize(dcsUrl=https://dcs.example, filesDir=${filesDir.absolutePath}, " +
                    "cacheDir=${cacheDir.absolutePath})",
                initialize
            )
        }
    }

    @Test
    fun setPreferencesReachTheEngineAndCrashReportingAndAreStored() {
        EngineCalls().use { engine ->
            FlagPref.ANALYTICS.setEnabled(false)
            FlagPref.CRASH_REPORTING.setEnabled(false)
            // Turning analytics off reaches the engine as setAnalyticsOptIn(false).
            assertTrue("setAnalyticsOptIn(false)" in engine.calls())
        }
        // Turning crash reporting off also disables Crashlytics collection.
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        assertFalse(FlagPref.ANALYTICS.isEnabled())

        // What a later start reads back from the store file.
        val file = File(filesDir, "datastore/preferences.preferences_pb")
        waitFor {
            // Parses the store's protobuf and requires both flags to be stored as false.
            file.isFile && PreferenceMapProto.parseFrom(file.inputStream()).preferencesMap.let {
                it["analytics"]?.boolean == false && it["crash_reporting"]?.boolean == false
            }
        }
        // Restoring stored values sets the caches without reporting a change.
        EngineCalls().use { engine ->
            FlagPref.restore(preferencesOf(booleanPreferencesKey("analytics") to true))
            assertTrue(FlagPref.ANALYTICS.isEnabled())
            // Restoring updates the cached value to true but sends no opt-in call to the engine.
            assertTrue(engine.calls().none { it.startsWith("setAnalyticsOptIn") })
        }
    }

    @Test
    fun existingEngineAssetsCopyIsKept() {
        // A copy already present is left as it is rather than overwritten.
        val copy = File(cacheDir, "EngineAssets.zip")
        copy.writeText("earlier copy")
        RteApplicationBridge.initializeEngine(app, "0.23.4", 128)
        assertEquals("earlier copy", copy.readText())
    }

    @Test
    fun missingApiKeyFailsAnalyticsStart() {
        // A settings file without the API key. The engine.settings property points analytics start
        // at it and is cleared in finally.
        val settings = File.createTempFile("engine-settings", ".properties").apply { writeText("other=1\n") }
        System.setProperty("engine.settings", settings.path)
        try {
            val error = assertThrows(IllegalArgumentException::class.java) {
                AnalyticsServiceAndroid.initialize("0.23.4", 128)
            }
            // This is the default message of Kotlin's requireNotNull.
            assertEquals("Required value was null.", error.message)
        } finally {
            System.clearProperty("engine.settings")
        }
    }
}
