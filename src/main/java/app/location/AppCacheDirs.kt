/*
 * Copies data from content URIs, raw resources or byte arrays into files. Each copy first goes
 * into a temp file under the cache directory's "temp" folder, made by createTempFileIn. Raw
 * resources and byte arrays are then renamed onto their target, while URI copies are returned in
 * the temp folder itself. The cache and files directories are looked up once and memoized under
 * the object's lock.
 */
package app.location

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.webkit.MimeTypeMap
import app.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import timber.log.Timber

object AppCacheDirs {

    private var filesDirCache: File? = null
    private var cacheDirCache: File? = null

    private fun extensionFromMimeType(mimeType: String?): String? =
        MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)

    private fun mimeExtensionFromUri(uri: Uri, context: Context): String? =
        extensionFromMimeType(getMimeType(context, uri))?.let { ".$it" }

    private fun getMimeType(context: Context, uri: Uri?): String? =
        if (uri != null) context.contentResolver.getType(uri) else null

    suspend fun copyFileToAppStorage(context: Context, uri: Uri?, name: String?): File? =
        withContext(Dispatchers.IO) {
            uri?.let {
                // A given name is used as the file suffix as it stands. Otherwise the MIME type
                // supplies one, e.g. "image/png" gives ".png", and an unknown type gives an empty
                // suffix.
                val extension = name ?: (mimeExtensionFromUri(it, context) ?: "")
                val file = createTempFileIn(context, extension)
                var result: Boolean? = null
                // Exceptions from opening or copying are caught here, and a null input stream also
                // leaves result null.
                runCatching {
                    context.contentResolver.openInputStream(it)?.use { input ->
                        file.outputStream().use { output ->
                            input.copyTo(output)
                        }
                        true
                    }
                }.also { result = it.getOrNull() }
                // The file is returned only when the stream opened and the copy ran to completion.
                if (result == true) file else null
            }
        }

    fun copyRawResourceTo(resId: Int, outputFile: File) {
        Timber.i("Creating: $outputFile")
        // An existing target is left as it is, and the resource is not copied again.
        if (outputFile.exists()) {
            Timber.i("File $outputFile already exists.")
            return
        }

        val tempFile = createTempFileIn(App.app().applicationContext, outputFile.name)
        App.app().resources.openRawResource(resId).use { inputStream ->
            tempFile.outputStream().use { outStream ->
                inputStream.copyTo(outStream)
            }
            // The target is reached only by renaming the fully written temp file, so it never
            // shows a partial copy.
            tempFile.renameTo(outputFile)
        }
    }

    fun createTempFileIn(context: Context, fileNameSuffix: String): File {
        val tmpDir = getCacheDirectory(context).resolve("temp").createDirectories()
        // The elapsed-realtime prefix plus the random part that createTempFile adds keeps the
        // names of concurrent temp files apart.
        return File.createTempFile(SystemClock.elapsedRealtimeNanos().toString(), fileNameSuffix, tmpDir)
    }

    fun getCacheDirectory(context: Context): File {
        // The directory from the first Context is cached and returned for all later calls.
        synchronized(this) {
            var result = cacheDirCache
            if (result == null) {
                result = context.cacheDir
                cacheDirCache = result
            }
            return result
        }
    }

    fun getFilesDirectory(context: Context): File {
        synchronized(this) {
            var result = filesDirCache
            if (result == null) {
                result = context.filesDir
                filesDirCache = result
            }
            return result
        }
    }

    @Throws(IOException::class)
    fun writeBytesTo(data: ByteArray, outputFile: File) {
        val app = App.app()
        val tempFile = createTempFileIn(app, outputFile.name)
        data.inputStream().use { inputStream ->
            Timber.i("Writing data to: $outputFile")
            tempFile.outputStream().use { outStream ->
                inputStream.copyTo(outStream)
            }
            tempFile.renameTo(outputFile)
        }
    }
}
