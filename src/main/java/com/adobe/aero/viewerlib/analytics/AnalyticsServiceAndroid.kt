package com.adobe.aero.viewerlib.analytics

import app.analytics.AnalyticsManager
import app.pref.FlagPref
import timber.log.Timber
import settings.Environment
import config.SettingKey
import com.adobe.aero.viewerlib.settings.SettingsManager
import java.util.HashMap

/**
 * Analytics event bridge between the app and the native engine.
 */
object AnalyticsServiceAndroid {
    /**
     * These names are passed to AnalyticsManager.init, and the project name is also used as the
     * instance name registered with the engine.
     */
    private const val ANALYTICS_APP_NAME = "aero-android"
    private const val ANALYTICS_PROJECT_NAME = "aero-android-service"

    //-----------------------
    // Methods
    //-----------------------


    /**
     * Initialize static analytics before first event transmission.
     */
    fun initialize(versionName: String, versionCode: Int) {
        // Events are reported as production only when the current environment is PROD.
        // requireValue makes a missing API key fail here, before any event is sent.
        AnalyticsManager.init(
            Environment.current() == Environment.PROD,
            SettingsManager.requireValue(SettingKey.SETTING_API_KEY),
            ANALYTICS_PROJECT_NAME,
            ANALYTICS_APP_NAME,
            versionName,
            versionCode
        )
        // register analytics service with engine
        nativeRegisterService(ANALYTICS_PROJECT_NAME, FlagPref.ANALYTICS.isEnabled())
        // send launch event
        sendEvent(EventType.LAUNCH)
    }

    /**
     * Public method that accepts multiple categorical parameters
     * to be sent downstream for analytics categorization.
     *
     * @param eventType the type of event, such as "click", "open", etc.
     * @param workflowType the type of workflow event belongs to
     * @param subCategoryType event type within parent categories
     * @param subEventType second level event type for specific event type
     * @param data a string representing any analytics data we want to send with event
     */
    fun sendEvent(
        eventType:EventType = EventType.NONE,
        workflowType: WorkflowType = WorkflowType.NONE,
        subCategoryType: SubCategoryType = SubCategoryType.NONE,
        subEventType: SubEventType = SubEventType.NONE,
        data: String? = null
    ){
        // The enums cross JNI as objects, so the engine can read constant names or ordinals. A
        // null data value means no extra payload.
        nativeSendEventWithData(eventType, workflowType, subCategoryType, subEventType, data)
    }

    /**
     * Passes the analytics opt-in status to the native engine.
     *
     * @param isOptedIn true if user has opted into analytics
     */
    fun setAnalyticsOptIn(isOptedIn: Boolean) {
        // The status is logged on every call, before it is forwarded to the engine.
        Timber.i("setAnalyticsOptIn: $isOptedIn")
        nativeSetAnalyticsOptIn(isOptedIn)
    }

    /**
     * Forwards a labelled event to the analytics manager.
     *
     * @param label name of the event
     * @param data a dictionary of all data accompanying the event
     */
    @JvmStatic
    private fun sendEvent(label: String, data: HashMap<String, String>) {
        // @JvmStatic gives this private overload a static entry point with a fixed signature, so
        // the native engine can call back into it. Renaming it or changing its parameters would
        // break that callback.
        AnalyticsManager.trackEvent(label,data)
    }

    //-----------------------
    // JNI Method Declarations
    //-----------------------

    // registers the analytics service with the native engine
    private external fun nativeRegisterService(instanceName: String, status : Boolean)
    // sends an analytics event to the native engine
    private external fun nativeSendEventWithData(
        eventType: EventType,
        workflowType: WorkflowType,
        subCategoryType: SubCategoryType,
        subEventType: SubEventType,
        data: String?)
    // sends the analytics opt-in status to the native engine
    private external fun nativeSetAnalyticsOptIn(isOptedIn: Boolean)
}
