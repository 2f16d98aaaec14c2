/*
 * Sends HTTP requests through one shared OkHttp client that runs GzipRequestInterceptor on every
 * request. awaitResponse suspends a coroutine until an enqueued call completes and turns the
 * outcome into a WorkManager result. The result is success when the response handler returns
 * normally, and failure on an I/O error or when the handler throws. ResponseCallback connects
 * OkHttp's callback to that continuation. newCall is the single place where calls are created and
 * enqueued, and enqueue uses it for a plain GET built from a Uri.
 */
package app.location

import android.net.Uri
import androidx.work.ListenableWorker
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object HttpRequests {

    private val client = OkHttpClient.Builder()
        .addInterceptor(GzipRequestInterceptor())
        .build()

    /**
     * Both optional hooks run on OkHttp's callback thread before the suspended coroutine resumes.
     */
    suspend fun awaitResponse(
        request: Request,
        onResponse: ((call: Call, response: Response) -> Unit)? = null,
        onFailure: ((call: Call, e: IOException) -> Unit)? = null
    ) = suspendCancellableCoroutine<ListenableWorker.Result> { continuation ->
        newCall(request, ResponseCallback(onFailure, continuation, onResponse))
    }

    class ResponseCallback(
        private val onFailure: ((call: Call, e: IOException) -> Unit)?,
        private val continuation: CancellableContinuation<ListenableWorker.Result>,
        private val onResponse: ((call: Call, response: Response) -> Unit)?
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            Timber.w(e, "onFailure")
            onFailure?.invoke(call, e)
            // The caller's hook has already run at this point, so its side effects happen before
            // the caller sees the failure result.
            continuation.resume(ListenableWorker.Result.failure(), null)
        }

        override fun onResponse(call: Call, response: Response) {
            // The response is closed once onResponse returns. A throwing onResponse becomes a
            // failure result instead of escaping on the network thread.
            try {
                response.use { onResponse?.invoke(call, it) }
                continuation.resume(ListenableWorker.Result.success(), null)
            } catch (e: Exception) {
                Timber.e(e, "onResponse")
                continuation.resume(ListenableWorker.Result.failure(), null)
            }
        }
    }

    /**
     * The returned Call is already enqueued, so OkHttp rejects any attempt to execute it a second
     * time.
     */
    fun newCall(request: Request, callback: Callback): Call {
        val call = client.newCall(request)
        call.enqueue(callback)
        return call
    }

    fun enqueue(uri: Uri, callback: Callback) {
        val request = Request.Builder().url(uri.toString()).build()
        newCall(request, callback)
    }

}
