/*
 * Drives AeroViewerActivity under Robolectric through its lifecycle and checks what reaches the
 * engine and the view model. Each test builds the activity from a VIEW intent and creates the
 * surface through Hosts. It then reads either engine.calls(), the ordered call strings recorded
 * inside an EngineCalls use block, or the view model's experience. openAndWaitForBranchRouters
 * bundles the open, the wait and the teardown for link tests, and returns the one
 * initBranchRouters call. Tests that create a surface destroy it before finishing the activity,
 * and the page test reaches a LocalServers HTTPS server on localhost.
 */
package com.adobe.aero.viewer

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.SurfaceView
import com.adobe.aero.EngineCalls
import com.adobe.aero.Hosts
import com.adobe.aero.LocalServers
import com.adobe.aero.R
import androidx.lifecycle.ViewModelProvider
import app.pref.FlagPref
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/**
 * Conscrypt is off so HTTPS goes through the JVM's own TLS provider, the one set up to trust the
 * certificate that LocalServers.https() serves.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AeroViewerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setClass targets the viewer directly, so the URI only travels as the intent's data and no
     * intent resolution decides which activity opens.
     */
    private fun viewIntent(uri: Uri) =
        Intent(Intent.ACTION_VIEW, uri).setClass(app, AeroViewerActivity::class.java)

    @Test
    fun fileExperienceIsLoadedOnceTheSurfaceExists() {
        // Only the file's absolute path is checked below; the text just makes the file exist.
        val file = File(app.filesDir, "demo.zip").apply { writeText("experience") }
        EngineCalls().use { engine ->
            val controller = Robolectric.buildActivity(AeroViewerActivity::class.java, viewIntent(Uri.fromFile(file))).setup()
            // Runs pending main-looper work, so any load that would happen without a surface has
            // had its chance before the check.
            Hosts.idle()
            // Before the surface exists nothing is loaded.
            assertFalse(engine.calls().any { it.startsWith("initLocalRouters") })

            val surfaceView = controller.get().findViewById<SurfaceView>(R.id.surface)
            // Creating the surface starts the whole sequence, and the expected list fixes its
            // order: setSurface, onResume, initLocalRouters with the path, then resize(1080,
            // 1920). sendEvent and valueForKey calls are filtered out because their number and
            // position are not part of that order.
            val holder = Hosts.createSurface(surfaceView)
            assertEquals(
                listOf("setSurface(surface)", "onResume()", "initLocalRouters(${file.absolutePath})", "resize(1080, 1920)"),
                engine.calls().filter { !it.startsWith("sendEvent") && !it.startsWith("valueForKey") }
            )

            // Touches on the surface reach the engine with their pointer ids.
            val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0)
            // A one-pointer down at (10, 20) gives touchesStarted for pointer 0.
            surfaceView.dispatchTouchEvent(down)
            // Builds a two-pointer event with ids 0 and 1: pointer 0 stays at (10, 20) and pointer
            // 1 sits at the given point.
            fun twoFingers(time: Long, action: Int, secondX: Float, secondY: Float) = MotionEvent.obtain(
                0, time, action, 2,
                intArrayOf(0, 1), arrayOf(MotionEvent.PointerCoords().apply { x = 10f; y = 20f }, MotionEvent.PointerCoords().apply { x = secondX; y = secondY }),
                0, 1f, 1f, 0, 0, 0, 0
            )
            // Index 1 shifted into the action's pointer-index bits marks pointer 1 as the one
            // going down, so this event yields a single touchesStarted, for pointer 1 at (30, 40).
            surfaceView.dispatchTouchEvent(twoFingers(1, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30f, 40f))
            // Only the second finger moves: each finger's position reaches the engine.
            surfaceView.dispatchTouchEvent(twoFingers(2, MotionEvent.ACTION_MOVE, 35f, 45f))
            // No ACTION_POINTER_UP is sent for pointer 1, so the expected list has no touchesEnded
            // for it; these last two events carry pointer 0 only.
            surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_MOVE, 15f, 25f, 0))
            surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_UP, 15f, 25f, 0))
            // A move reports every pointer, so the two-finger move gives two touchesMoved even
            // though pointer 0 stayed at (10, 20).
            assertEquals(
                listOf("touchesStarted(10.0, 20.0, pointer=0)", "touchesStarted(30.0, 40.0, pointer=1)",
                    "touchesMoved(10.0, 20.0, pointer=0)", "touchesMoved(35.0, 45.0, pointer=1)",
                    "touchesMoved(15.0, 25.0, pointer=0)", "touchesEnded(15.0, 25.0, pointer=0)"),
                engine.calls().filter { it.startsWith("touches") }
            )

            // The surface goes first and the activity after, so the last two recorded calls must
            // be onSurfaceDestroyed then terminateRouters, in that order.
            Hosts.destroySurface(surfaceView, holder)
            controller.get().finish()
            controller.pause().stop().destroy()
            assertEquals(listOf("onSurfaceDestroyed()", "terminateRouters()"), engine.calls().takeLast(2))
        }
    }

    /**
     * Opens a link, polls until initBranchRouters has been recorded, tears everything down and
     * returns that call's string. single() fails the test if the call was made zero times, for
     * example after a timeout, or more than once.
     */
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
        // $og_title and aero_author become title and description, and the last path segment of
        // aero_cp_url becomes documentId, doc123. branchLink is the whole link, and fields with no
        // matching parameter come out empty.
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
    fun linkSentToTheRunningViewerReplacesItsIntent() {
        // The activity is set up with one link and is sent a second while stopped; only the
        // replacement of intent.data is checked, not what gets loaded.
        val controller = Robolectric.buildActivity(AeroViewerActivity::class.java, viewIntent(Uri.parse("https://links.example/a"))).setup()
        val next = Uri.parse("https://links.example/b")
        controller.pause().stop().newIntent(viewIntent(next)).restart().resume()
        assertEquals(next, controller.get().intent.data)
        controller.pause().stop().destroy()
    }

    @Test
    fun instantAppRestartedWhileWaitingForTheReferrerOpensTheReferredLink() {
        // Sets up the case the test name describes: a first viewer launch of an app marked as an
        // instant app.
        FlagPref.IS_FIRST_VIEWER_LAUNCH.setEnabled(true)
        val packages = shadowOf(app.packageManager)
        packages.getInternalMutablePackageInfo(app.packageName).applicationInfo!!.privateFlags =
            ApplicationInfo.PRIVATE_FLAG_INSTANT
        // The store's referrer service answers with the link the app was installed from.
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        // Installs the store package and registers its bind intent, so the referrer client finds a
        // service to bind to.
        packages.installPackage(PackageInfo().apply {
            packageName = service.packageName
            longVersionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = service.packageName }
        })
        packages.addResolveInfoForIntent(
            Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = service.packageName; name = service.className } }
        )
        // Binding to that component returns this stub, whose override answers with a bundle
        // holding install_referrer; the referred link's title, Referred, is the one the experience
        // must end up with.
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply {
                putString("install_referrer", "exampleviewer://links.example/r?\$og_title=Referred")
            }
        })

        val launch = viewIntent(Uri.parse("https://links.example/l?\$og_title=Launch"))
        // The activity is only created and started, not resumed, so the referrer request is still
        // outstanding when it is stopped and restarted.
        val controller = Robolectric.buildActivity(AeroViewerActivity::class.java, launch).create().start()
        // Restarted before the referrer answers.
        controller.stop().restart().resume()
        val viewModel = ViewModelProvider(controller.get())[AeroViewerViewModel::class.java]
        // waitUntil returns whether the condition held in time. The launch link's own title,
        // Launch, must not win over the referred one.
        assertTrue(Hosts.waitUntil { viewModel.experience.value != null })
        assertEquals("Referred", viewModel.experience.value!!.title)
        controller.pause().stop().destroy()
    }

    @Test
    fun arPageIsFetchedAndItsDecodedLinkOpened() {
        // The page host resolves to localhost in the tests, so the page fetch lands on this server
        // on port 443.
        val server = LocalServers.https()
        // The page's meta_qrurl content is the link to open. Its &amp; must be decoded to & so
        // that aero_author=B is read as its own parameter and becomes the description.
        server.enqueue(MockResponse().setBody(
            "<html><head><meta name=\"meta_qrurl\" content=\"https://links.example/p?\$og_title=Page&amp;aero_author=B\"></head></html>"
        ))
        try {
            EngineCalls().use { engine ->
                val call = openAndWaitForBranchRouters(Uri.parse("https://ar.adobe.com/e/abc"), engine)
                // Only the prefix is compared, because the rest of branchLink is not pinned here;
                // the call string is the assertion message, so a mismatch shows it in full.
                assertTrue(call, call.startsWith("initBranchRouters(title=Page, description=B, thumbnailLink=, branchLink=https://links.example/p?"))
            }
            // The fetched path must be the page's path, /e/abc. finally shuts the server down even
            // when an assertion fails.
            assertEquals("/e/abc", server.takeRequest().path)
        } finally {
            server.shutdown()
        }
    }
}
