/*
 * Runs the analytics pipeline under Robolectric against a local HTTPS mock server. Events queue as
 * lines in saved_events.txt in the cache dir, and AnalyticsEventWorker, run directly, sends them
 * as gzipped JSON batches. The tests check the request's shape, the batch size, a retry after a
 * failed batch, the disabled flag and dropped corrupt lines. They also check the device id and
 * device info formats. Each test starts from an empty queue file and ends with analytics switched
 * back on.
 */
package app.analytics

import android.provider.Settings
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import app.location.AppCacheDirs
import app.pref.FlagPref
import com.adobe.aero.Hosts
import com.adobe.aero.LocalServers
import com.adobe.aero.common.analytics.AnalyticsEventWorker
import com.adobe.aero.viewerlib.analytics.AnalyticsServiceAndroid
import com.adobe.aero.viewerlib.analytics.EventType
import com.adobe.aero.viewerlib.analytics.SubCategoryType
import com.adobe.aero.viewerlib.analytics.SubEventType
import com.adobe.aero.viewerlib.analytics.WorkflowType
import java.io.File
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AnalyticsPipelineTest {
    /**
     * The shared application, whose start has already queued a launch event.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val events = File(AppCacheDirs.getCacheDirectory(app), "saved_events.txt")
    private lateinit var server: MockWebServer

    /**
     * Fails the test if the condition is not met within Hosts.waitUntil's wait.
     */
    private fun waitUntil(condition: () -> Boolean) = assertTrue(Hosts.waitUntil(condition = condition))

    /**
     * A missing file reads as an empty queue, and blank lines are not counted.
     */
    private fun lines() = if (events.isFile) events.readLines().filter { it.isNotBlank() } else emptyList()

    @Before
    fun startServer() {
        // The application's start queued its launch event; begin each test from an empty queue.
        waitUntil { lines().isNotEmpty() }
        events.delete()
        // Each test gets a fresh server, so request counts and sequence numbers start at zero.
        server = LocalServers.https()
    }

    @After
    fun stopServer() {
        server.shutdown()
        // Restores the flag that disabledAnalyticsSucceedsWithoutSending turns off, so later tests
        // send.
        FlagPref.ANALYTICS.setEnabled(true)
        events.delete()
    }

    /**
     * Calls doWork on the test thread instead of scheduling through WorkManager.
     */
    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<AnalyticsEventWorker>(app).build().doWork() }

    /**
     * Bodies are gzip-compressed, so they are unzipped before the JSON is parsed. The events sit
     * under the "events" array.
     */
    private fun RecordedRequest.events() =
        JSONObject(GZIPInputStream(body.inputStream()).reader().readText()).getJSONArray("events")

    /**
     * Writes count lines {"n":1} to {"n":count}, then the extra lines, each ending in a newline.
     * For example, queue(2, "not json") writes three lines.
     */
    private fun queue(count: Int, vararg extra: String) =
        events.writeText(((1..count).map { "{\"n\":$it}" } + extra).joinToString("\n", postfix = "\n"))

    @Test
    fun engineEventReachesTheIngestServerAsGzipJson() {
        AnalyticsServiceAndroid.sendEvent(EventType.CLICK, WorkflowType.VIEWER, SubCategoryType.MAIN, SubEventType.SHARED_WITH_YOU, "d1")
        // sendEvent queues the event asynchronously, so the test waits for the line to appear.
        waitUntil { lines().size == 1 }
        // One empty 200 answer for the single batch.
        server.enqueue(MockResponse())
        assertEquals(Result.success(), runWorker())

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // The Host header names the ingest host, though the request reaches the local server.
        assertEquals("analytics.example", request.getHeader("Host"))
        assertEquals("/ingest", request.path)
        assertEquals("gzip", request.getHeader("Content-Encoding"))
        // The same test API key appears as this header and as source.client_id below.
        assertEquals("viewer-local-key", request.getHeader("x-api-key"))
        val event = request.events().getJSONObject(0)
        assertEquals("dunamis", event.getString("ingesttype"))
        assertEquals("prod", event.getString("environment"))
        assertEquals("aero-android-service", event.getString("project"))
        // An ISO-8601 time with milliseconds and a numeric offset, such as
        // 2024-01-02T03:04:05.678+01:00.
        assertTrue(event.getString("time").matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d\\d:\\d\\d")))
        val data = event.getJSONObject("data")
        assertEquals("click", data.getString("event.type"))
        assertEquals("viewer", data.getString("event.workflow"))
        assertEquals("main", data.getString("event.subcategory"))
        assertEquals("shared_with_you", data.getString("event.subtype"))
        assertEquals("d1", data.getString("event.value"))
        assertEquals("aero-android", data.getString("source.name"))
        assertEquals("0.23.4 (128)", data.getString("source.version"))
        assertEquals("viewer-local-key", data.getString("source.client_id"))
        assertTrue(data.has("event.device_guid") && data.has("event.guid") && data.has("event.start_time") && data.has("event.end_time"))
        // project is a top-level field only; it is not copied into data.
        assertFalse(data.has("project"))
        // A batch that was accepted is removed from the queue.
        assertEquals(emptyList<String>(), lines())
    }

    @Test
    fun disabledAnalyticsSucceedsWithoutSending() {
        // While disabled, the worker reports success without sending, and every queued line stays.
        FlagPref.ANALYTICS.setEnabled(false)
        queue(3)
        assertEquals(Result.success(), runWorker())
        assertEquals(0, server.requestCount)
        assertEquals(3, lines().size)
    }

    @Test
    fun eventsAreSentInBatchesOfAtMostOneHundred() {
        // 250 events split into 100, 100 and 50 requests.
        queue(250)
        repeat(3) { server.enqueue(MockResponse().setBody("accepted")) }
        assertEquals(Result.success(), runWorker())
        val requests = List(3) { server.takeRequest() }
        assertEquals(listOf(100, 100, 50), requests.map { it.events().length() })
        assertEquals(emptyList<String>(), lines())
        // Each answer is closed, so the batches go over one connection.
        assertEquals(listOf(0, 1, 2), requests.map { it.sequenceNumber })
    }

    @Test
    fun failedBatchStopsAndKeepsTheUnsentEvents() {
        queue(250)
        server.enqueue(MockResponse())
        // The second batch gets a 500, so the third response is never taken.
        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        server.enqueue(MockResponse())
        assertEquals(Result.retry(), runWorker())
        assertEquals(2, server.requestCount)
        assertEquals((101..250).map { "{\"n\":$it}" }, lines())
    }

    @Test
    fun corruptQueueFileIsDropped() {
        // Two valid lines and one that is not JSON. The valid ones go out as one batch of 2, and
        // the bad line is not kept.
        queue(2, "not json")
        server.enqueue(MockResponse())
        assertEquals(Result.success(), runWorker())
        assertEquals(2, server.takeRequest().events().length())
        assertTrue(lines().none { it == "not json" })
    }

    @Test
    fun deviceIdIsTheStoredSha256OfAndroidIdOrAFallback() {
        val preferences = app.getSharedPreferences("Foundation", 0)
        // Cleared so no cached id skips the ANDROID_ID lookup.
        preferences.edit().clear().commit()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "")
        // An empty ANDROID_ID yields the fixed fallback, and the fallback is not stored.
        assertEquals("000000", DeviceIdProvider.getDeviceId(app))
        assertFalse(preferences.contains("DeviceId"))

        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc")
        // The hex SHA-256 digest of "abc"; it is returned and stored under DeviceId.
        val sha256OfAbc = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"
        assertEquals(sha256OfAbc, DeviceIdProvider.getDeviceId(app))
        assertEquals(sha256OfAbc, preferences.getString("DeviceId", null))
    }

    @Test
    fun deviceInfoFormatsTimestampsAndUserAgent() {
        // The same timestamp format as the event time above.
        assertTrue(DeviceInfo.timestamp.matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d\\d:\\d\\d")))
        // The user agent is the name, then the version, maker, model, "Android" and OS release,
        // inside parentheses and separated by semicolons.
        assertEquals(
            "Aero(12;${android.os.Build.MANUFACTURER};${android.os.Build.MODEL};Android;${android.os.Build.VERSION.RELEASE})",
            DeviceInfo.getUserAgent("Aero", 12)
        )
        // An empty app name gives no user agent at all.
        assertEquals(null, DeviceInfo.getUserAgent("", 12))
    }
}
