/*
 * Builds one analytics event as a property map and queues it for delivery. The constructor records
 * the type and start time, then adds app details and device defaults. Callers then add properties,
 * and send() stamps the end time, moves the project into a header and passes the header and data
 * to the worker queue. A companion map of global parameters is shared by every instance and copied
 * into each event during construction, so parameters registered later only reach events created
 * afterwards.
 */
package app.analytics

import com.adobe.aero.common.analytics.AnalyticsEventWorker
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import app.App
import timber.log.Timber
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.MissingResourceException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class AnalyticsEvent(productionMode: Boolean, eventType: String?, appName: String, versionCode: Int) {

    private val data: MutableMap<String, Any?> = mutableMapOf()
    private val production: Boolean
    private val appName: String
    private val versionCode:Int
    private fun buildHeader(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("time", DeviceInfo.isoTimestamp)
        jsonObject.put("ingesttype", "dunamis")
        // Non-production events are tagged with the stage environment.
        if (production) {
            jsonObject.put("environment", "prod")
        } else {
            jsonObject.put("environment", "stage")
        }
        return jsonObject
    }

    private fun addDefaultProperties() {
        // Each event gets a fresh random GUID in upper case.
        data[EventProperty.AdobeEventPropertyGuid.value]=UUID.randomUUID()
            .toString().uppercase(Locale.getDefault())
        data[EventProperty.AdobeEventPropertyDevice.value]= DeviceIdProvider.getDeviceId(App.app())

        try {
            // Records the first system locale; if this throws MissingResourceException, error and
            // description properties are stored instead.
            data[EventProperty.AdobeEventPropertyLanguage.value]=Resources.getSystem().configuration.locales[0]?.toString()
        } catch (error: MissingResourceException) {
            data[EventProperty.AdobeEventPropertyError.value] = "Language Locale Error"
            data[EventProperty.AdobeEventPropertyErrorDescription.value] = error.message
        }
        data[EventProperty.AdobeEventPropertyCategory.value] = "CSDK"
        // Holds the supported ABI list as one bracketed string, for example [arm64-v8a,
        // armeabi-v7a].
        data[PlatformProperty.AdobeEventPropertyFrameworkName.value] = Build.SUPPORTED_ABIS.contentToString()
        val userAgent = DeviceInfo.getUserAgent("Aero", versionCode)
        if (userAgent != null) {
            data[EventProperty.AdobeEventPropertyUserAgent.value] =userAgent
        }
        // A SecurityException while reading the address is only logged and the IP property is left
        // out; an empty address is skipped as well.
        try {
            val ipAddress = DeviceInfo.ipAddress
            if (!TextUtils.isEmpty(ipAddress)) {
                data[EventProperty.AdobeEventPropertyIPAddress.value] = ipAddress
            }
        } catch (e: SecurityException) {
            Timber.d(e)
        }

        // Global parameters are copied last, so they replace same-key values from addAppInfo, such
        // as the app name and version that AnalyticsManager registers.
        for ((key, value) in globalParams) {
            data[key]=value
        }
    }

    private fun prepareEvent() {
        // No action is required
    }

    private fun addAppInfo() {
        val context = App.app()
        val packageManager = context.packageManager
        val appLabel = context.applicationInfo.loadLabel(packageManager).toString()
        data[SourceProperty.AdobeEventPropertyAppName.value]=appLabel

            // Stays empty if the package lookup fails.
            var version=""
        try{
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            version=packageInfo.versionName
        }catch (ex: PackageManager.NameNotFoundException){
            Timber.d(ex)
        }
        data[SourceProperty.AdobeEventPropertyAppVersion.value]=version
        data[SourceProperty.AdobeEventPropertyPlatform.value] = "Android"
        data[SourceProperty.AdobeEventPropertyDeviceType.value] =DeviceInfo.deviceModel
        data[SourceProperty.AdobeEventPropertyOSVersion.value] =Build.VERSION.RELEASE ?: ""
        data[SourceProperty.AdobeEventPropertyAppStoreId.value] = context.packageName
        // The ChromeBook sub-platform is set only when the package manager reports this system
        // feature.
        if (context.packageManager
                .hasSystemFeature("org.chromium.arc.device_management")
        ) {
            data[SourceProperty.AdobeEventPropertySubPlatform.value] = "ChromeBook"
        }
    }

    /**
     * Overwrites any earlier value for the key, including defaults and global parameters.
     */
    fun addProperty(propertyName: String, propertyValue: String?) {
        data[propertyName] =propertyValue
    }

    /**
     * Only enqueues when a project value is present. The project is moved from the data into the
     * header, so a second send() without re-adding it enqueues nothing. A JSONException is printed
     * and the event is dropped.
     */
    fun send() {
        data[EventProperty.AdobeEventPropertyEnd.value] =DeviceInfo.timestamp
        prepareEvent()
        try {
            val header = buildHeader()
            if (data["project"] != null) {
                header.put("project", data["project"])
                data.remove("project")
                if (data.isNotEmpty()) {
                    val body = JSONObject(data)
                    header.put("data", body)
                    AnalyticsEventWorker.enqueueAnalyticsEvent(header)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Concurrent map shared by all events; addGlobalParams merges into it, with later values
         * replacing earlier ones for the same key.
         */
        private val globalParams= ConcurrentHashMap<String, String>()
        fun addGlobalParams(params: Map<String, String>) {
            for (item in params) {
                globalParams[item.key] = item.value
            }
        }
    }

    /**
     * The data initialiser above runs before this block, so the map exists before these calls fill
     * it.
     */
    init {
        this.production = productionMode
        this.appName = appName
        this.versionCode=versionCode
        data[EventProperty.AdobeEventPropertyType.value]=eventType
        data[EventProperty.AdobeEventPropertyStart.value]=DeviceInfo.timestamp
        addAppInfo()
        addDefaultProperties()
    }
}
