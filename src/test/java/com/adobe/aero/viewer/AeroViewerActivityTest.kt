package com.adobe.aero.viewer

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.SurfaceView
import com.adobe.aero.EngineCalls
import com.adobe.aero.Hosts
import com.adobe.aero.LocalServers
import com.adobe.aero.R
import app.pref.FlagPref
import java.io.File
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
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

            // Touches on the surface reach the engine with their pointer ids.
            val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0)
            surfaceView.dispatchTouchEvent(down)
            val second = MotionEvent.obtain(
                0, 1, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                intArrayOf(0, 1), arrayOf(MotionEvent.PointerCoords().apply { x = 10f; y = 20f }, MotionEvent.PointerCoords().apply { x = 30f; y = 40f }),
                0, 1f, 1f, 0, 0, 0, 0
            )
            surfaceView.dispatchTouchEvent(second)
            surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 15f, 25f, 0))
            surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, 15f, 25f, 0))
            assertEquals(
                listOf("touchesStarted(10.0, 20.0, pointer=0)", "touchesStarted(30.0, 40.0, pointer=1)",
                    "touchesMoved(15.0, 25.0, pointer=0)", "touchesEnded(15.0, 25.0, pointer=0)"),
                engine.calls().filter { it.startsWith("touches") }
            )

            Hosts.destroySurface(surfaceView, holder)
            controller.get().finish()
            controller.pause().stop().destroy()
            assertEquals(listOf("onSurfaceDestroyed()", "terminateRouters()"), engine.calls().takeLast(2))
        }
    }

    private fun openAndWaitForBranchRouters(uri: Uri, engine: EngineCalls): String {
        val controller = Robolectric.buildActivity(AeroViewerActivity::class.java, viewIntent(uri)).setup()
        val surfaceView = controller.get().findViewById<SurfaceView>(R.id.surface)
        val holder = Hosts.createSurface(surfaceView)
        Hosts.waitUntil { engine.calls().any { it.startsWith("initBranchRouters") } }
        // The window system destroys the surface when the activity goes.
        Hosts.destroySurface(surfaceView, holder)
        controller.get().finish()
        controller.pause().stop().destroy()
        return engine.calls().single { it.startsWith("initBranchRouters") }
    }

    @Test
    fun deepLinkIsResolvedAndLoadedIntoTheEngine() {
        val link = "https://links.example/x?\$og_title=T&aero_author=A&aero_cp_url=https://h/a/b/doc123"
        EngineCalls().use { engine ->
            assertEquals(
                "initBranchRouters(title=T, description=A, thumbnailLink=, branchLink=$link, apiLink=, cpLink=, documentId=doc123)",
                openAndWaitForBranchRouters(Uri.parse(link), engine)
            )
        }
        // The first start clears the first-launch flag.
        assertFalse(FlagPref.IS_FIRST_VIEWER_LAUNCH.isEnabled())
    }

    @Test
    fun arPageIsFetchedAndItsDecodedLinkOpened() {
        val server = LocalServers.https()
        server.enqueue(MockResponse().setBody(
            "<html><head><meta name=\"meta_qrurl\" content=\"https://links.example/p?\$og_title=Page&amp;aero_author=B\"></head></html>"
        ))
        try {
            EngineCalls().use { engine ->
                val call = openAndWaitForBranchRouters(Uri.parse("https://ar.adobe.com/e/abc"), engine)
                assertTrue(call, call.startsWith("initBranchRouters(title=Page, description=B, thumbnailLink=, branchLink=https://links.example/p?"))
            }
            assertEquals("/e/abc", server.takeRequest().path)
        } finally {
            server.shutdown()
        }
    }
}
