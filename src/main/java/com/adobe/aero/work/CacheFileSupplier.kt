package com.adobe.aero.work

import app.App
import app.location.AppCacheDirs
import java.io.File

/**
 * Provides the cache file for the shader download cache.
 */
internal object CacheFileSupplier : () -> File {
    override operator fun invoke(): File {
        // The file lives in the app cache directory, so the system may delete it and force a new
        // download.
        return File(
            AppCacheDirs.getCacheDirectory(App.app()),
            ShaderCacheDownloadWorker.cacheFileName
        )
    }
}
