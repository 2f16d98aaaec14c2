package com.adobe.aero

import android.util.Log
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.App
import app.pref.FlagPref
import app.pref.Pref
import com.adobe.aero.common.coachmarks.Coachmark
import com.adobe.aero.viewerlib.RteApplicationBridge
import com.adobe.aero.viewerlib.analytics.AnalyticsServiceAndroid
import com.adobe.aero.work.ShaderCacheDownloadWorker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.datastore.preferences.core.Preferences

/** Subclasses [App] to set up Aero Viewer. */
class AeroViewerApplication : App(), Configuration.Provider {

    /** For WorkManager. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setMinimumLoggingLevel(Log.INFO)
            .build()

    /**
     * Runs once at setup so that each preference source is bound to the store before any of its
     * values are read.
     */
    override fun setupPreferences(preferences: Preferences) {
        FlagPref.restore(preferences)
        Coachmark.load(preferences)
        // Initialize other sources of preferences here.
    }

    /**
     * The casts assume both flags hold Boolean values; any other flag type matched here would
     * throw ClassCastException.
     */
    override fun <T> onPreferenceChanged(pref: Pref<T>, oldValue: T) {
        when (pref) {
            FlagPref.ANALYTICS ->
                AnalyticsServiceAndroid.setAnalyticsOptIn(oldValue as Boolean)
            FlagPref.CRASH_REPORTING ->
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(oldValue as Boolean)
        }
        // Handle changes to other sources of preferences here.
    }

    /**
     * Override onCreate to call the method in the superclass and to perform any custom configuration.
     */
    override fun onCreate() {
        // The superclass setup runs first, so the engine starts only after the base application is
        // ready.
        super.onCreate()
        RteApplicationBridge.initializeEngine(this, "0.23.4", 128)
        // The shader cache is fetched once; the worker skips the download when the file exists.
        WorkManager.getInstance(this).enqueueUniqueWork(
            ShaderCacheDownloadWorker.cacheFileName,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<ShaderCacheDownloadWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        )
    }
}
