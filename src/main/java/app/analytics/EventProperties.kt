package app.analytics

/** Keys of the event properties an analytics event carries about itself. */
enum class EventProperty(val value: String) {
    /**
     * The string values are the keys written into the event data. A constant can be renamed
     * freely, but changing a value changes what the server receives.
     */
    AdobeEventPropertyType("event.type"),
    AdobeEventPropertyStart("event.start_time"),
    AdobeEventPropertyEnd("event.end_time"),
    AdobeEventPropertyGuid("event.guid"),
    AdobeEventPropertyDevice("event.device_guid"),
    AdobeEventPropertyLanguage("event.language"),
    AdobeEventPropertyError("event.error_type"),
    AdobeEventPropertyErrorDescription("event.error_description"),
    AdobeEventPropertyCategory("event.category"),
    AdobeEventPropertyUserAgent("event.user_agent"),
    AdobeEventPropertyIPAddress("event.device_ip"),
    AdobeEventPropertySession("event.session_guid")
}

/** Keys of the event properties about the platform the app runs on. */
enum class PlatformProperty(val value: String) {
    AdobeEventPropertyFrameworkName("source.platform_abis")
}

/** Keys of the event properties about the app itself. */
enum class SourceProperty(val value: String) {
    /**
     * The pipeline test expects "aero-android" under source.name and the API key under
     * source.client_id.
     */
    AdobeEventPropertyAppName("source.name"),
    AdobeEventPropertyAppVersion("source.version"),
    AdobeEventPropertyPlatform("source.platform"),
    AdobeEventPropertyDeviceType("source.device"),
    AdobeEventPropertyOSVersion("source.os_version"),
    AdobeEventPropertyAppStoreId("source.app_store_id"),
    AdobeEventPropertySubPlatform("source.sub_platform"),
    AdobeEventPropertyClientId("source.client_id")
}
