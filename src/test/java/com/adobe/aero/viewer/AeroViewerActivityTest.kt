package com.adobe.aero.viewer

import android.content.Intent
import android.net.Uri
import android.view.SurfaceView
import com.adobe.aero.EngineCalls
import com.adobe.aero.Hosts
import com.adobe.aero.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AeroViewerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun viewIntent(uri: Uri) =
        Intent(Intent.ACTION_VIEW, uri).setClass(app, AeroViewerActivity::class.java)

    @Test
    fun fileExperienceIsLoadedOnceTheSurfaceExists() {
        val file = File(app.filesDir, "demo.zip").apply { writeText("experience") }
        EngineCalls().use { engine ->
            val controller = Robolectric.buildActivity(AeroViewerActivity::class.java, viewIntent(Uri.fromFile(file))).setup()
            Hosts.idle()
            // Before the surface exists nothing is loaded.
            assertFalse(engine.calls().any { it.startsWith("initLocalRouters") })

            val surfaceView = controller.get().findViewById<SurfaceView>(R.id.surface)
            val holder = Hosts.createSurface(surfaceView)
            assertEquals(
                listOf("setSurface(surface)", "onResume()", "initLocalRouters(${file.absolutePath})", "resize(1080, 1920)"),
                engine.calls().filter { !it.startsWith("sendEvent") && !it.startsWith("valueForKey") }
            )

            Hosts.destroySurface(surfaceView, holder)
            controller.get().finish()
            controller.pause().stop().destroy()
            assertEquals(listOf("onSurfaceDestroyed()", "terminateRouters()"), engine.calls().takeLast(2))
        }
    }
}
