/*
 * Tests ShaderCacheDownloadWorker, which fetches shaders102v2.zip from a local HTTPS server into
 * the app cache folder, returns success or failure and publishes the result on
 * currentResultStream. Each test starts with the cache file deleted and a fresh server; runWorker
 * builds the worker for the application and runs doWork to completion on the test thread.
 */
package com.adobe.aero.work

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import app.location.AppCacheDirs
import com.adobe.aero.Hosts
import com.adobe.aero.LocalServers
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ShaderCacheDownloadWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cacheFile = File(AppCacheDirs.getCacheDirectory(app), "shaders102v2.zip")
    private lateinit var server: MockWebServer

    @Before
    fun startServer() {
        cacheFile.delete()
        server = LocalServers.https()
    }

    @After
    fun stopServer() {
        server.shutdown()
        // Published results are dispatched on the main thread before the host resets it.
        Hosts.idle()
    }

    private fun runWorker() = runBlocking {
        TestListenableWorkerBuilder<ShaderCacheDownloadWorker>(app).build().doWork()
    }

    @Test
    fun startEnqueuesOneDownloadThatWritesTheCacheAndPublishesTheResult() {
        // One unique work named after the file is already enqueued before the test schedules
        // anything.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("shaders102v2.zip").get().size)
        val published = mutableListOf<Result>()
        // A LiveData observer only gets values while its owner is at least STARTED, so this owner
        // is put in RESUMED by hand.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        owner.registry.currentState = Lifecycle.State.RESUMED
        ShaderCacheDownloadWorker.currentResultStream.observe(owner) { published += it }
        server.enqueue(MockResponse().setBody("shader bytes"))

        assertEquals(Result.success(), runWorker())
        // The published value is delivered on the main thread, so it is only in published after
        // this.
        Hosts.idle()

        assertEquals("/static/shadercaches/shaders102v2.zip", server.takeRequest().path)
        assertEquals("shader bytes", cacheFile.readText())
        assertEquals(listOf(Result.success()), published)
    }

    @Test
    fun presentCacheFileSkipsTheDownload() {
        // Any existing file counts as the cache, whatever its content: no request is made and the
        // file is left as it was.
        cacheFile.writeText("cached")
        assertEquals(Result.success(), runWorker())
        assertEquals(0, server.requestCount)
        assertEquals("cached", cacheFile.readText())
    }

    @Test
    fun failedDownloadGivesFailureAndLeavesNoCacheFile() {
        // The connection drops before any answer, so nothing may be written.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        assertEquals(Result.failure(), runWorker())
        assertFalse(cacheFile.exists())

        // An error answer is a failure too: its body is not taken for the cache.
        server.enqueue(MockResponse().setResponseCode(404).setBody("not found"))
        assertEquals(Result.failure(), runWorker())
        assertFalse(cacheFile.exists())
    }
}
