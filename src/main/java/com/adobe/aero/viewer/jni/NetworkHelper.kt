/*
 * Gives native code file checks, HTTP GETs and file writes. get enqueues the request through
 * HttpRequests and answers from the OkHttp callback with doResponse, passing responsePtr back so
 * the reply reaches the request it belongs to. Each path through the callback ends in a doResponse
 * call, with failures sent as an empty body. writeToFile creates missing parent directories before
 * writing, and it logs errors instead of throwing.
 */
package com.adobe.aero.viewer.jni

import android.net.Uri
import app.location.AppCacheDirs
import util.FileUtils
import app.location.HttpRequests
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber
import java.io.File
import java.io.IOException

object NetworkHelper {

    @JvmStatic
    fun fileExists(path: String): Boolean {
        // Any file system entry counts, including a directory.
        return File(path).exists()
    }

    @JvmStatic
    fun get(urlString: String, requestPtr: Long, responsePtr: Long) {
        Timber.d("Doing get for url: $urlString")

        HttpRequests.enqueue(Uri.parse(urlString), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.w(e, "onFailure")
                // Status 0, which no HTTP response uses, marks a transport failure, and the
                // exception message becomes the error text.
                doResponse(responsePtr, ByteArray(0), 0, 0, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // The whole body is read into memory and the response closed; a missing body is
                    // sent as an empty array with length 0.
                    val bytes = response.use { it.body?.byteStream()?.readBytes() }
                    // For example, a 404 with body "x" reaches native as a one-byte array with
                    // length 1 and code 404.
                    doResponse(responsePtr, bytes ?: ByteArray(0), bytes?.size ?: 0, response.code, response.message)
                } catch (e: IOException) {
                    Timber.e(e, "onResponse")
                    // A body that fails midway is answered like a failed request.
                    doResponse(responsePtr, ByteArray(0), 0, 0, e.message)
                }
            }
        })
    }

    @JvmStatic
    fun post(url: String, body: String, callbackPtr: Long) {}

    private external fun doProgress(responsePtr: Long, length: Float)
    private external fun doResponse(responsePtr: Long, body: ByteArray?, length: Int, code: Int, errorMsg: String?)

    @JvmStatic
    fun writeToFile(path: String, data: ByteArray) {
        try {
            val file = File(path)
            // parentFile is null for a bare relative name, and then no directory is created.
            val dirs = file.parentFile
            if (dirs != null) {
                FileUtils.mkdirs(dirs)
            }
            AppCacheDirs.writeBytesTo(data, file)
        } catch (e: Exception) {
            Timber.w("could not write to path $path" + ": " + e.message)
        }
    }
}
