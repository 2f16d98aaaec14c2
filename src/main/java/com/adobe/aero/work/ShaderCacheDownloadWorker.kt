/*
 * Downloads a shader cache archive in the background, at most once, and stores it in the app cache
 * directory. doWork returns success at once if the file already exists. Otherwise it suspends
 * while an HTTP request runs and resumes with the Result that DownloadCallback reports after
 * calling writeResponseToFile. Each download attempt's outcome is also pushed to a shared stream,
 * which observers read through currentResultStream.
 */
package com.adobe.aero.work

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.adobe.aero.utils.streams.EventStream
import com.adobe.aero.utils.streams.MutableEventStream
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Response
import timber.log.Timber
import app.location.AppCacheDirs
import app.location.HttpRequests
import java.io.File
import java.io.IOException

/**
 * Downloads the shader cache.
 */
class ShaderCacheDownloadWorker(
        appContext: Context,
        workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // First check if the cache file is present.
        if (CacheHelper.isCacheFilePresent()) {
            Timber.v("File exists. Not downloading $cacheFileName")
            return Result.success()
        }

        val url = Uri.parse("https://assets.example")
            .buildUpon()
            .appendPath("static")
            .appendPath("shadercaches")
            .appendPath(cacheFileName)

        val dest = getCacheFile()

        // A null resume from the callback becomes failure, so doWork always returns a Result.
        val result = downloadToFile(url.build(), dest) ?: Result.failure()

        Timber.v("Shader cache download result: $result")

        // Only download attempts publish here; the early return for an existing file publishes
        // nothing.
        resultStream.setValue(result)

        return result
    }

    private suspend fun downloadToFile(downloadUri: Uri, destFile: File): Result? =
        suspendCancellableCoroutine {
            // The continuation goes to DownloadCallback, which resumes it from either the response
            // or the failure.
            HttpRequests.enqueue(downloadUri, DownloadCallback(it, this, destFile))
        }

    // Write to the disk cache only when we are assured of success.
    @Throws(IOException::class)
    internal fun writeResponseToFile(response: Response, cacheFile: File) {
        val intermediate = AppCacheDirs.createTempFileIn(applicationContext, cacheFile.name)
        response.body?.byteStream()?.use { responseStream ->
            Timber.d("Writing shader cache to: $cacheFile")

            intermediate.outputStream().use { cacheStream ->
                responseStream.copyTo(cacheStream)
            }

            intermediate.renameTo(cacheFile)
        }
    }

    companion object CacheHelper {
        private val resultStream = MutableEventStream<ListenableWorker.Result>()
        val currentResultStream: EventStream<ListenableWorker.Result> = resultStream
        val cacheFileName = "shaders102v2.zip"
        /**
         * CacheFileSupplier is called on first access only, so later checks reuse the same File.
         */
        private val cacheFile by lazy { CacheFileSupplier() }

        @JvmName("resolveCacheFile") private fun getCacheFile(): File {
            return cacheFile
        }

        private fun isCacheFilePresent(): Boolean {
            return getCacheFile().exists()
        }
    }
}
