package com.adobe.aero

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.SurfaceView
import androidx.lifecycle.ViewModelProvider
import com.adobe.aero.viewer.AeroViewerActivity
import com.adobe.aero.viewer.AeroViewerViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

/**
 * The README's start command (not part of the test run): starts the app under Robolectric and
 * opens the VIEW intent of -Duri=<link or file URI>. The app's log is printed as "[app]" lines,
 * the engine stand-in's calls as "[engine]" lines.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // priority - Log.VERBOSE picks one letter per priority from VERBOSE upward; any
                // priority outside those six prints '?'.
                println("[app] ${"VDIWEA".getOrElse(priority - Log.VERBOSE) { '?' }} $message" + (t?.let { " ($it)" } ?: ""))
            }
        })
        // Fails at once with this message when -Duri is not given.
        val uri = Uri.parse(requireNotNull(System.getProperty("uri")) { "Pass -Duri=<link or file URI>" })
        val app = RuntimeEnvironment.getApplication()
        println("[harness] application ${app.javaClass.simpleName} created; opening VIEW $uri")
        val intent = Intent(Intent.ACTION_VIEW, uri).setClass(app, AeroViewerActivity::class.java)
        val controller = Robolectric.buildActivity(AeroViewerActivity::class.java, intent).setup()
        val activity = controller.get()
        println("[harness] activity resumed; creating the surface")
        // The app loads nothing until the surface exists, and Robolectric does not create one by
        // itself.
        Hosts.createSurface(activity.findViewById<SurfaceView>(R.id.surface))
        val viewModel = ViewModelProvider(activity)[AeroViewerViewModel::class.java]
        // The experience is printed whether or not it arrived in time, so null here means it did
        // not.
        Hosts.waitUntil(10_000) { viewModel.experience.value != null }
        println("[harness] experience: ${viewModel.experience.value}")
        activity.finish()
        // Finishing and then running the lifecycle down runs the app's teardown as on a device.
        controller.pause().stop().destroy()
        println("[harness] activity finished")
    }
}
