/*
 * Triggers the viewer's camera and location permission prompts the way the engine does, through
 * Engine.call on the router and controller classes with a pointer value. It then checks which
 * on...Granted call reaches the engine carrying that pointer. Before each test a file experience
 * is opened with the load state reset to LOADING_BODY, and after each test the activity is
 * destroyed. answer plays the system's reply to the last permission request, and clickDialogButton
 * presses the single button of a dialog fragment found by its tag.
 */
package com.adobe.aero.viewer

import aero.ui.LoadState
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.adobe.aero.Engine
import com.adobe.aero.EngineCalls
import com.adobe.aero.Hosts
import com.adobe.aero.viewer.jni.LoadExperienceViewController
import com.adobe.aero.viewer.jni.ViewExperienceRouter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ViewerPermissionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<AeroViewerActivity>
    private lateinit var activity: AeroViewerActivity

    @Before
    fun openAFile() {
        // The controller's state is process-wide, so it is reset before the activity starts
        // observing it.
        LoadExperienceViewController.setState(LoadState.LOADING_BODY)
        // The file is not created here; only its URI is passed to open the viewer.
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(File(app.filesDir, "demo.zip")))
            .setClass(app, AeroViewerActivity::class.java)
        controller = Robolectric.buildActivity(AeroViewerActivity::class.java, intent).setup()
        activity = controller.get()
        Hosts.idle()
    }

    /**
     * Each test passes a distinct pointer, 11 to 14, so the assertion shows that the same value
     * comes back in the granted call.
     */
    private fun promptCamera(pointer: Long) = Engine.call(ViewExperienceRouter::class.java, "showCameraPermissionPrompt", pointer)

    /** Answers the last permission request as the system would. */
    private fun answer(granted: Boolean) {
        // Only the most recent request is answered. Granting through the shadow first makes later
        // permission checks agree with the result delivered below.
        val request = shadowOf(activity).lastRequestedPermission
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same result, so a location request grants or denies
        // fine and coarse together.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        Hosts.idle()
    }

    private fun clickDialogButton(tag: String) {
        // The cast fails the test if no dialog with that tag is showing.
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        fun buttons(view: View): List<Button> = when (view) {
            is Button -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
            else -> emptyList()
        }
        // single() fails if the dialog's view tree holds no Button or more than one.
        buttons(dialog.requireView()).single().performClick()
        Hosts.idle()
    }

    // Activities are destroyed after each test, as the system would, so none keeps observing.
    @After
    fun destroyTheActivity() {
        controller.pause().stop().destroy()
    }

    @Test
    fun grantedCameraCallsTheEnginePointerAtOnce() {
        // The permission is already held, so the pointer is called during promptCamera itself,
        // with no answer needed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        EngineCalls().use { engine ->
            promptCamera(11L)
            assertEquals(listOf("onCameraPermissionGranted(11)"), engine.calls().filter { it.startsWith("on") })
        }
    }

    @Test
    fun cameraIsRequestedAndThePointerCalledOnceGranted() {
        EngineCalls().use { engine ->
            promptCamera(12L)
            // Only CAMERA is requested.
            assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
            answer(granted = true)
            assertEquals(listOf("onCameraPermissionGranted(12)"), engine.calls().filter { it.startsWith("on") })
        }
    }

    @Test
    fun permanentlyDeniedCameraShowsTheDeniedDialogWhoseButtonFinishes() {
        // No rationale is configured, so the denial is treated as permanent and the denied dialog
        // appears; its only button finishes the activity.
        promptCamera(13L)
        answer(granted = false)
        clickDialogButton("CAMERA_PERMISSION_DENIED_DIALOG")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun explanationDialogCarriesThePointerToTheRequest() {
        // With a rationale wanted, the prompt shows the explanation dialog first. Its button makes
        // the real request, and the grant still carries pointer 14 through the dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        EngineCalls().use { engine ->
            promptCamera(14L)
            clickDialogButton("CAMERA_PERMISSION_EXPLANATION_DIALOG")
            answer(granted = true)
            assertEquals(listOf("onCameraPermissionGranted(14)"), engine.calls().filter { it.startsWith("on") })
        }
    }

    @Test
    fun locationIsRequestedTogetherAndGrantedFineCallsThePointer() {
        EngineCalls().use { engine ->
            Engine.call(LoadExperienceViewController::class.java, "showLocationPrompts", 21L)
            // Fine and coarse location are asked for in one request, in this order.
            assertEquals(
                listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
            )
            // Location is off: once granted, the engine's pointer runs and the settings check asks
            // for location to be turned on.
            shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
            // Location is switched off before answering, because the settings check runs after the
            // grant.
            answer(granted = true)
            assertEquals(listOf("onLocationPermissionGranted(21)"), engine.calls().filter { it.startsWith("on") })
            // The settings screen is started for a result, and the test pins its request code at
            // 5.
            val settings = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
            assertEquals(5, settings.requestCode)
        }
    }
}
