/*
 * Keeps the analytics configuration set by init and turns each trackEvent call into a sent
 * AnalyticsEvent. init must run first, because it fills the lateinit fields that trackEvent and
 * the global parameters read. It also registers those parameters and configures the worker. The
 * session id is created lazily once and shared by all events in the process.
 */
package app.analytics

import com.adobe.aero.common.analytics.AnalyticsEventWorker
import java.util.UUID

object AnalyticsManager {

    private var production = false
    private lateinit var apiKey : String
    private lateinit var appName : String
    private var versionCode = -1
    private lateinit var projectName : String
    private lateinit var analyticsAppVersion : String
    private val sessionId by lazy { UUID.randomUUID().toString() }

    private fun registerDefaults() {
        val params= mapOf(
            "project" to projectName,
            SourceProperty.AdobeEventPropertyAppName.value to appName,
            SourceProperty.AdobeEventPropertyAppVersion.value to analyticsAppVersion,
            EventProperty.AdobeEventPropertySession.value to sessionId,
            SourceProperty.AdobeEventPropertyClientId.value to apiKey
        )
        AnalyticsEvent.addGlobalParams(params)
    }

    fun init(isProduction:Boolean, apiKey:String,projectName:String,
             appName:String,versionName:String,versionCode:Int){
        this.production = isProduction
        this.apiKey=apiKey
        this.projectName=projectName
        this.appName=appName
        this.versionCode=versionCode
        // For versionName 2.1 and versionCode 42 this gives 2.1 (42).
        this.analyticsAppVersion="$versionName (${versionCode})"
        registerDefaults()
        AnalyticsEventWorker.configure(production,apiKey)
    }

    fun trackEvent(
        eventType: String,
        analyticsDataMap: Map<String, String>
    ) {
        val analyticsEvent = AnalyticsEvent(production, eventType, appName,versionCode)
        // Caller entries are added after the defaults, so they replace values with the same key.
        analyticsDataMap.forEach { (key, value) ->
            analyticsEvent.addProperty(key, value)
        }
        analyticsEvent.send()
    }
}
