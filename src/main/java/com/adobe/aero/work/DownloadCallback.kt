package com.adobe.aero.work

import androidx.work.ListenableWorker
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * Callback to finish the downloading of the shader cache.
 */
internal class DownloadCallback(
        private val continuation: CancellableContinuation<ListenableWorker.Result?>,
        private val worker: ShaderCacheDownloadWorker,
        private val destFile: File
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Timber.w(e, "onFailure")
        // Network failure resumes with a failure result rather than throwing into the worker.
        continuation.resume(ListenableWorker.Result.failure(), null)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // An error status is a failed download: its body is not written to the cache.
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Unexpected response: ${response.code}")
            }
            worker.writeResponseToFile(response, destFile)
            // A response without a body writes nothing yet still resumes with success.
            continuation.resume(ListenableWorker.Result.success(), null)
        } catch (e: IOException) {
            Timber.e(e, "onResponse")
            // Only IOException is caught; any other exception leaves the continuation never
            // resumed.
            continuation.resume(ListenableWorker.Result.failure(), null)
        }
    }
}
