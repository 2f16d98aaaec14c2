/*
 * Lists the kinds of analytics event sent to native code as the first argument of sendEvent; NONE
 * is the default when a caller names no type.
 */
package com.adobe.aero.viewerlib.analytics

enum class EventType {
    NONE,
    CLICK,
    SHOW,
    REPORT_ACTIONS,
    REPORT_TRIGGERS,
    RESIZE,
    CLICK_3D_TOUCH,
    SLIDER,
    RENDER,
    LAUNCH,
    CHECK,
    IMPORT,
    OPEN,
    LONG_PRESS,
    INPUT,
    PARSE,
    SAVE,
    SAVE_PATH,
    SUCCESS,
    ERROR,
    CANCEL,
    GESTURE,
    DISCARD,
    CLICK_PARAMETER_X,
    CLICK_PARAMETER_Y,
    CLICK_PARAMETER_Z,
    DOWNLOAD_SUCCESS,
    DOWNLOAD_ERROR,
    CONVERSION_SUCCESS,
    CONVERSION_ERROR,
    ENGINE_SUCCESS,
    ENGINE_ERROR,
    TIMEOUT,
    INFO
}
