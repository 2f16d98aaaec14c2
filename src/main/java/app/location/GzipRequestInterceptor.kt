/*
 * OkHttp interceptor that gzips a request body only when the request already declares
 * "Content-Encoding: gzip". Other requests pass through unchanged. If sending the compressed
 * request throws an IOException, it resends the original body without that header.
 */
package app.location

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer
import java.io.IOException
import timber.log.Timber

class GzipRequestInterceptor : Interceptor {

    private fun gzipRequestBody(body: RequestBody): RequestBody =
        object : RequestBody() {
            // A length of -1 marks the compressed size as unknown, since it is not known before
            // writing.
            override fun contentLength(): Long = -1
            override fun contentType(): MediaType? = body.contentType()

            override fun writeTo(sink: BufferedSink) {
                // Closing the gzip sink writes the gzip trailer, so the body is complete only once
                // both sinks are closed.
                sink.use { sink ->
                    val gzip = GzipSink(sink).buffer()
                    gzip.use { body.writeTo(it) }
                }
            }
        }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body

        if (body == null || request.header("Content-Encoding") != "gzip") {
            return chain.proceed(request)
        }

        return try {
            val newBuilder = request.newBuilder()
            newBuilder.method(request.method, gzipRequestBody(body)).build().let {
                chain.proceed(it)
            }
        } catch (e: IOException) {
            Timber.d(e)
            // Sent again uncompressed, so the header must go too.
            chain.proceed(request.newBuilder().removeHeader("Content-Encoding").build())
        }
    }
}
