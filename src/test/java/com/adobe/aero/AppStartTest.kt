package com.adobe.aero

import app.pref.FlagPref
import com.adobe.aero.viewerlib.RteApplicationBridge
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as AeroViewerApplication

    @Test
    fun startLoadsPreferencesStartsTheEngineAndQueuesTheLaunchEvent() {
        // Preferences were loaded and restored: reads return the resource defaults.
        assertTrue(FlagPref.IS_FIRST_VIEWER_LAUNCH.isEnabled())
        // The engine assets were copied before the engine started.
        assertTrue(File(app.cacheDir, "EngineAssets.zip").isFile)
        // The launch event went through the engine stand-in and back into the analytics queue.
        val events = File(app.cacheDir, "saved_events.txt")
        val deadline = System.currentTimeMillis() + 5000
        while (!(events.isFile && events.readText().contains("\"event.type\":\"launch\"")) &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertTrue(events.readText().contains("\"event.type\":\"launch\""))

        EngineCalls().use { engine ->
            RteApplicationBridge.initializeEngine(app, "0.23.4", 128)
            val initialize = engine.calls().first { it.startsWith("initialize(") }
            assertEquals(
                "initialize(dcsUrl=https://dcs.example, filesDir=${app.filesDir.absolutePath}, " +
                    "cacheDir=${app.cacheDir.absolutePath})",
                initialize
            )
        }
    }
}
