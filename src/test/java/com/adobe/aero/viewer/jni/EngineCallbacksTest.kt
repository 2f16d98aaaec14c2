/*
 * Robolectric tests of the Java callbacks the engine relies on: location, place names, HTTP GETs,
 * file writes, opening links and native calls. Each exchange runs inside an EngineCalls opened
 * with use, whose calls() lists what reached the engine as text; waitFor blocks until a line with
 * a given prefix appears. GeocoderAnswer, installed as the Geocoder shadow through @Config,
 * answers lookups from its companion fields, and those fields keep their values from one call to
 * the next.
 */
package com.adobe.aero.viewer.jni

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import com.adobe.aero.EngineCalls
import com.adobe.aero.Hosts
import com.adobe.aero.LocalServers
import com.adobe.aero.viewerlib.jni.JNIUtils
import java.io.File
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's geocoder: answers every lookup with the addresses or the error a test sets. */
@Implements(Geocoder::class)
class GeocoderAnswer {
    /**
     * Static state read by every shadowed lookup; a test sets it before the call it wants to
     * steer.
     */
    companion object {
        var addresses: List<Address> = emptyList()
        var error: String? = null
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
        // A set error wins over the addresses; otherwise at most maxResults addresses are passed
        // on, so with maxResults 1 and three stored only the first goes out.
        error?.let { listener.onError(it) } ?: listener.onGeocode(addresses.take(maxResults))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderAnswer::class])
class EngineCallbacksTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Waits until a recorded call starts with prefix, then returns all that do, older ones
     * included, so the prefix carries the request id when an earlier answer is still recorded.
     */
    private fun EngineCalls.waitFor(prefix: String): List<String> {
        Hosts.waitUntil { calls().any { it.startsWith(prefix) } }
        return calls().filter { it.startsWith(prefix) }
    }

    @Test
    fun currentLocationIsHandedBackOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fun at(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; longitude = -122.25; bearing = 90f; altitude = 12.0
        }
        EngineCalls().use { engine ->
            LoadExperienceViewController.getCurrentLocation(31L)
            // Two fixes arrive for the one request, but only the first is expected, its latitude
            // 47.5 printed with six decimals as 47.500000.
            locations.simulateLocation(at(47.5))
            locations.simulateLocation(at(48.5))
            Hosts.idle()
            assertEquals(listOf("currentLocation(31, 47.500000, -122.250000, 90.000000, 12.000000)"), engine.waitFor("currentLocation"))
        }
    }

    @Test
    fun placeNameComesFromTheGeocoder() {
        GeocoderAnswer.addresses = listOf(Address(Locale.US).apply {
            featureName = "1 Main St"; locality = "Springfield"; adminArea = "IL"; countryCode = "US"
        })
        EngineCalls().use { engine ->
            LoadExperienceViewController.getPlaceNameForWorldCoordinates(32L, 39.8, -89.6, 0.0, 0.0)
            // The address parts come back joined in the order feature name, locality, admin area,
            // country code, after request id 32.
            assertEquals(listOf("placeName(32, 1 Main St, Springfield, IL, US)"), engine.waitFor("placeName"))

            // A lookup that fails still answers the engine, with no name.
            GeocoderAnswer.error = "Network unavailable"
            LoadExperienceViewController.getPlaceNameForWorldCoordinates(33L, 39.8, -89.6, 0.0, 0.0)
            assertEquals(listOf("placeName(33, )"), engine.waitFor("placeName(33"))
        }
    }

    @Test
    fun getHandsTheResponseOrTheFailureToTheEngine() {
        val server = LocalServers.http()
        // Queued responses go out in order whatever the path: the 202 to /scene.bin, the
        // 5000-character body cut midway to /cut.bin. MockWebServer gives any 2xx code the reason
        // OK, the message checked below.
        server.enqueue(MockResponse().setResponseCode(202).setBody("scene"))
        server.enqueue(MockResponse().setBody("scene".repeat(1000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        try {
            EngineCalls().use { engine ->
                NetworkHelper.get(server.url("/scene.bin").toString(), 1L, 41L)
                assertEquals(listOf("response(41, body=scene, length=5, code=202, message=OK)"), engine.waitFor("response(41"))
                // A server shut down at once leaves a port nothing listens on, so this GET fails
                // to connect and the engine gets an empty body with code 0.
                val closed = LocalServers.http().also { it.shutdown() }.url("/gone").toString()
                NetworkHelper.get(closed, 1L, 42L)
                val failure = engine.waitFor("response(42").single()
                assertTrue(failure, failure.startsWith("response(42, body=, length=0, code=0, message=Failed to connect"))
                // A body cut off midway is a failure too.
                NetworkHelper.get(server.url("/cut.bin").toString(), 1L, 43L)
                val cut = engine.waitFor("response(43").single()
                assertTrue(cut, cut.startsWith("response(43, body=, length=0, code=0, message="))
            }
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun writeToFileCreatesParentFolders() {
        val target = File(app.filesDir, "scenes/a/b/scene.bin")
        // None of the folders under filesDir exist yet, so the bytes only land if writeToFile
        // makes scenes, a and b first.
        NetworkHelper.writeToFile(target.path, byteArrayOf(1, 2, 3))
        assertEquals(listOf<Byte>(1, 2, 3), target.readBytes().toList())
    }

    @Test
    fun openUrlViewsItAndNativeFunctionsNeedAPointer() {
        JNIUtils.openUrl("https://www.example.com/help")
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://www.example.com/help"), view.data)

        EngineCalls().use { engine ->
            JNIUtils.callNativeFunction(null, "missing")
            JNIUtils.callNativeFunction(7L, "present", false)
            // Only the call with pointer 7 shows up; the call with a null pointer leaves no
            // callFunc line.
            assertEquals(listOf("callFunc(7, runOnUi=false)"), engine.calls().filter { it.startsWith("callFunc") })
        }
    }
}
