/*
 * Robolectric tests of several app helpers: a lifecycle-aware event stream, copying shared content
 * into app storage, locale-dependent URL suffixes, a gzip request interceptor, and text, size and
 * fade helpers for views. Each test drives a helper through Robolectric's shadows. Where work is
 * posted to the main thread, the test runs the queue with Hosts.idle before it asserts.
 * PngProvider is registered only so that the content resolver can answer getType for the shared
 * URI.
 */
package app.location

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.url.AppUrl
import app.url.LocaleUrlSuffix
import com.adobe.aero.Hosts
import com.adobe.aero.LocalServers
import com.adobe.aero.R
import com.adobe.aero.utils.streams.MutableEventStream
import java.util.Locale
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A content provider that names the type of what it holds, as a gallery app's does. */
class PngProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * The type is the one piece the copy test needs; the MIME map turns it into the "png"
     * extension.
     */
    override fun getType(uri: Uri) = "image/png"
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class AppUtilitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Lets a test set lifecycle states directly through registry, so observers can be STARTED,
     * CREATED or DESTROYED without an activity.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    @Test
    fun eventStreamDeliversTheLatestValueToStartedObserversOnly() {
        val stream = MutableEventStream<Int>()
        val started = Owner().apply { registry.currentState = Lifecycle.State.STARTED }
        val created = Owner().apply { registry.currentState = Lifecycle.State.CREATED }
        val seenStarted = mutableListOf<Int>()
        val seenCreated = mutableListOf<Int>()
        val observer = androidx.lifecycle.Observer<Int> { seenStarted += it }
        stream.observe(started, observer)
        stream.observe(created) { seenCreated += it }
        // The same observer instance may not be registered under a second owner; trying throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { stream.observe(created, observer) }

        // Two values are set before the queue runs, so the started observer gets only the latest,
        // 2, and the CREATED one gets nothing.
        stream.setValue(1)
        stream.setValue(2)
        Hosts.idle()
        assertEquals(listOf(2), seenStarted)
        assertEquals(emptyList<Int>(), seenCreated)

        // Once removed, the observer does not receive 3, and its list stays at [2].
        stream.removeObserver(observer)
        stream.setValue(3)
        Hosts.idle()
        assertEquals(listOf(2), seenStarted)

        // A destroyed owner drops its observer.
        created.registry.currentState = Lifecycle.State.STARTED
        created.registry.currentState = Lifecycle.State.DESTROYED
        stream.setValue(4)
        Hosts.idle()
        // The list stays empty even though the owner passed through STARTED on its way to
        // DESTROYED.
        assertEquals(emptyList<Int>(), seenCreated)

        // An observer may remove itself while a value is dispatched; the others still get it.
        val seen = mutableListOf<String>()
        stream.observe(started, object : androidx.lifecycle.Observer<Int> {
            override fun onChanged(value: Int) {
                seen += "once $value"
                stream.removeObserver(this)
            }
        })
        stream.observe(started) { seen += "always $it" }
        stream.setValue(5)
        Hosts.idle()
        stream.setValue(6)
        Hosts.idle()
        // Delivery follows registration order. The self-removing observer saw 5 and not 6, and
        // removing it during dispatch did not keep 5 from the next observer.
        assertEquals(listOf("once 5", "always 5", "always 6"), seen)
    }

    @Test
    fun sharedContentIsCopiedWithTheExtensionOfItsType() {
        // Maps png to image/png so that the helper can turn the provider's type into a file
        // extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        Robolectric.setupContentProvider(PngProvider::class.java, "gallery.example")
        val uri = Uri.parse("content://gallery.example/picture/7")
        // The shadow resolver serves the bytes of "pixels" for this URI.
        shadowOf(app.contentResolver).registerInputStream(uri, "pixels".byteInputStream())
        val copy = runBlocking { AppCacheDirs.copyFileToAppStorage(app, uri, null) }!!
        assertTrue(copy.name, copy.name.endsWith(".png"))
        assertEquals("pixels", copy.readText())
    }

    @Test
    fun localizedUrlsGetTheRegionSuffix() {
        // Kept and restored in finally, because the default locale is process-wide state that
        // other tests read.
        val default = Locale.getDefault()
        try {
            val terms = app.getString(R.string.terms_of_use_url)
            // Japan maps to _jp, Brazilian Portuguese to _br, Germany to _de, and the US to no
            // suffix. Each expected URL is the base resource string followed by the suffix.
            for ((locale, suffix) in listOf(Locale.JAPAN to "_jp", Locale("pt", "BR") to "_br", Locale.GERMANY to "_de", Locale.US to "")) {
                Locale.setDefault(locale)
                assertEquals(terms + suffix, LocaleUrlSuffix.getLocalizedUrl(app, R.string.terms_of_use_url))
            }
            // After the loop the locale is the US, so REPORT_ABUSE gives the terms-of-use URL with
            // no suffix.
            assertEquals(terms, AppUrl.REPORT_ABUSE.url)
            assertEquals(app.getString(R.string.help_url), AppUrl.HELP.url)
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun gzipInterceptorCompressesOnlyBodiesThatDeclareGzip() {
        val server = LocalServers.http()
        // One empty response for each of the two posts below.
        repeat(2) { server.enqueue(MockResponse()) }
        try {
            // No retries of its own, so a failed send reaches the interceptor.
            val client = OkHttpClient.Builder().addInterceptor(GzipRequestInterceptor()).retryOnConnectionFailure(false).build()
            // Posts the same JSON body each time, adds Content-Encoding gzip only when asked, and
            // closes the response at once.
            fun post(gzip: Boolean) = client.newCall(
                Request.Builder().url(server.url("/")).post("{\"a\":1}".toRequestBody("application/json".toMediaType()))
                    .apply { if (gzip) header("Content-Encoding", "gzip") }.build()
            ).execute().close()
            post(gzip = true)
            post(gzip = false)
            // Requests are taken in arrival order. The gzip one decompresses back to the original
            // JSON, and the plain one arrives as the raw bytes.
            assertEquals("{\"a\":1}", GZIPInputStream(server.takeRequest().body.inputStream()).reader().readText())
            assertEquals("{\"a\":1}", server.takeRequest().body.readUtf8())

            // A failed compressed send is sent again plain, without the gzip header.
            server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
            server.enqueue(MockResponse())
            post(gzip = true)
            assertEquals("gzip", server.takeRequest().getHeader("Content-Encoding"))
            val resent = server.takeRequest()
            assertNull(resent.getHeader("Content-Encoding"))
            assertEquals("{\"a\":1}", resent.body.readUtf8())
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun viewHelpers() {
        // Without a context the value comes back unchanged. With one, it is multiplied by the
        // display density and truncated, so at density 2.0, 16 dp gives 32 px.
        assertEquals(16, ViewUtils.dpToPx(16, null))
        assertEquals((16 * app.resources.displayMetrics.density).toInt(), ViewUtils.dpToPx(16, app))

        val text = TextView(app)
        // The "Terms of Use" part of the string becomes a URLSpan that points at the given URL.
        ViewUtils.setTextWithLinks(app.resources, text, R.string.app_report_abuse_description, "https://t.example")
        val spanned = text.text as Spanned
        val link = spanned.getSpans(0, spanned.length, URLSpan::class.java).single()
        assertEquals("https://t.example", link.url)
        assertEquals("Terms of Use", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString())
        // Besides the link, the text also carries an UnderlineSpan that is not a URLSpan.
        assertTrue(spanned.getSpans(0, spanned.length, UnderlineSpan::class.java).any { it !is URLSpan })

        val events = mutableListOf<String>()
        AnimationUtils.playFadeIn(text, 100, { events += "start" }, { events += "end" })
        Hosts.idle()
        // Moves the main looper clock 200 ms, past the 100 ms fade, so the end callback runs and
        // alpha reaches 1.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(listOf("start", "end"), events)
        assertEquals(1f, text.alpha)
    }
}
