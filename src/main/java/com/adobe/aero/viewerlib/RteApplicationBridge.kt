/*
 * Starts the native engine: first access loads the fmod and native-lib libraries, then
 * initializeEngine copies the engine archive into the cache directory, passes the app, its class
 * loader, the environment URL and the storage paths to native code, and finally initializes
 * analytics.
 */
package com.adobe.aero.viewerlib

import android.app.Application
import android.content.Context
import assets.EngineAssets
import com.adobe.aero.viewerlib.analytics.AnalyticsServiceAndroid
import app.location.AppCacheDirs
import settings.Environment
import java.io.File

object RteApplicationBridge {
    /**
     * Runs on first access to the object, so both libraries are loaded before any external method
     * is called.
     */
    init {
        System.loadLibrary("fmod")
        System.loadLibrary("native-lib")
    }

    fun initializeEngine(
        application: Application,
        versionName: String,
        versionCode: Int
    ) {
        // Copy the engine assets to EngineAssets.zip in the cache dir
        val targetFile = File(AppCacheDirs.getCacheDirectory(application), "EngineAssets.zip")
        AppCacheDirs.copyRawResourceTo(EngineAssets.archive, targetFile)

        // initialize engine
        nativeInitialize(
            application,
            application.classLoader,
            Environment.current().url,
            AppCacheDirs.getFilesDirectory(application).absolutePath,
            AppCacheDirs.getCacheDirectory(application).absolutePath
        )
        // analytics
        AnalyticsServiceAndroid.initialize(versionName, versionCode)
    }

    /**
     * Bound in native-lib; dcsUrl receives the current environment's URL.
     */
    private external fun nativeInitialize(
        application: Context,
        classLoader: ClassLoader,
        dcsUrl: String,
        filesDir: String,
        cacheDir: String
    )
}
