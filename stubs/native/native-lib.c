/*
 * Stand-in for the native rendering engine (libnative-lib.so). The real engine is a renderer
 * that can't be had here; this library only gives every `external fun` of the app a body so the
 * app's code runs. Each call writes its name and arguments to Java's System.err as
 * "[engine] name(args)". valueForKeyNative answers from a settings file (the system property
 * engine.settings, else stubs/engine-settings.properties), and nativeSendEventWithData hands the
 * event back to AnalyticsServiceAndroid.sendEvent(label, data), as the engine does.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

#ifndef STUB_SETTINGS_FILE
#define STUB_SETTINGS_FILE "stubs/engine-settings.properties"
#endif

static void logCall(JNIEnv *env, const char *format, ...) {
    char line[4096];
    va_list args;
    va_start(args, format);
    strcpy(line, "[engine] ");
    vsnprintf(line + 9, sizeof(line) - 9, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID errField = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
    jobject err = (*env)->GetStaticObjectField(env, system, errField);
    jclass printStream = (*env)->GetObjectClass(env, err);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, err, println, text);
}

/* Copies a Java string (or "null") into a caller's buffer. */
static const char *str(JNIEnv *env, jstring value, char *buffer, size_t size) {
    if (value == NULL) {
        snprintf(buffer, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(buffer, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return buffer;
}

/* The name of an enum constant, e.g. LAUNCH. */
static void enumName(JNIEnv *env, jobject value, char *buffer, size_t size) {
    jclass type = (*env)->GetObjectClass(env, value);
    jmethodID name = (*env)->GetMethodID(env, type, "name", "()Ljava/lang/String;");
    str(env, (jstring) (*env)->CallObjectMethod(env, value, name), buffer, size);
}

/* ---- AeroViewerActivity ---- */

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_AeroViewerActivity_init(JNIEnv *env, jobject self) {
    logCall(env, "init()");
}

/* ---- RTEBridge ---- */

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_RTEBridge_nativeHandleResize(
        JNIEnv *env, jobject self, jint width, jint height) {
    logCall(env, "resize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_RTEBridge_nativeInitRoutersBranch(
        JNIEnv *env, jobject self, jstring title, jstring description, jstring thumbnailLink,
        jstring branchLink, jstring apiLink, jstring cpLink, jstring documentId) {
    char a[512], b[512], c[512], d[512], e[512], f[512], g[256];
    logCall(env, "initBranchRouters(title=%s, description=%s, thumbnailLink=%s, branchLink=%s, apiLink=%s, cpLink=%s, documentId=%s)",
            str(env, title, a, sizeof a), str(env, description, b, sizeof b),
            str(env, thumbnailLink, c, sizeof c), str(env, branchLink, d, sizeof d),
            str(env, apiLink, e, sizeof e), str(env, cpLink, f, sizeof f),
            str(env, documentId, g, sizeof g));
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_RTEBridge_nativeInitRoutersLocal(
        JNIEnv *env, jobject self, jstring localLink) {
    char a[1024];
    logCall(env, "initLocalRouters(%s)", str(env, localLink, a, sizeof a));
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_RTEBridge_nativeOnResume(JNIEnv *env, jobject self) {
    logCall(env, "onResume()");
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_RTEBridge_nativeSetNewSurface(
        JNIEnv *env, jobject self, jobject surface) {
    logCall(env, "setSurface(%s)", surface == NULL ? "null" : "surface");
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_RTEBridge_nativeSurfaceDestroyed(JNIEnv *env, jobject self) {
    logCall(env, "onSurfaceDestroyed()");
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_RTEBridge_nativeTerminateRouters(JNIEnv *env, jobject self) {
    logCall(env, "terminateRouters()");
}

/* ---- RteApplicationBridge ---- */

JNIEXPORT void JNICALL Java_com_adobe_aero_viewerlib_RteApplicationBridge_nativeInitialize(
        JNIEnv *env, jobject self, jobject application, jobject classLoader, jstring dcsUrl,
        jstring filesDir, jstring cacheDir) {
    char a[512], b[1024], c[1024];
    logCall(env, "initialize(dcsUrl=%s, filesDir=%s, cacheDir=%s)", str(env, dcsUrl, a, sizeof a),
            str(env, filesDir, b, sizeof b), str(env, cacheDir, c, sizeof c));
}

/* ---- JNIUtils ---- */

JNIEXPORT void JNICALL Java_com_adobe_aero_viewerlib_jni_JNIUtils_callFuncNative(
        JNIEnv *env, jobject self, jlong pointer, jboolean runOnUi) {
    logCall(env, "callFunc(%lld, runOnUi=%s)", (long long) pointer, runOnUi ? "true" : "false");
}

/* ---- SettingsManager ---- */

JNIEXPORT jstring JNICALL Java_com_adobe_aero_viewerlib_settings_SettingsManager_valueForKeyNative(
        JNIEnv *env, jobject self, jstring key) {
    char wanted[256], path[1024], line[2048];
    str(env, key, wanted, sizeof wanted);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring configured = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "engine.settings"));
    if (configured != NULL) {
        str(env, configured, path, sizeof path);
    } else {
        snprintf(path, sizeof path, "%s", STUB_SETTINGS_FILE);
    }
    jstring result = NULL;
    FILE *file = fopen(path, "r");
    if (file != NULL) {
        size_t keyLength = strlen(wanted);
        while (fgets(line, sizeof line, file) != NULL) {
            line[strcspn(line, "\r\n")] = '\0';
            if (line[0] != '#' && strncmp(line, wanted, keyLength) == 0 && line[keyLength] == '=') {
                result = (*env)->NewStringUTF(env, line + keyLength + 1);
                break;
            }
        }
        fclose(file);
    }
    logCall(env, "valueForKey(%s) = %s", wanted, result == NULL ? "null" : "<value>");
    return result;
}

/* ---- LoadExperienceViewController ---- */

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_LoadExperienceViewController_retryLoadScene(
        JNIEnv *env, jobject self, jlong pointer) {
    logCall(env, "retryLoadScene(%lld)", (long long) pointer);
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_LoadExperienceViewController_onPermissionGranted(
        JNIEnv *env, jobject self, jlong pointer) {
    logCall(env, "onLocationPermissionGranted(%lld)", (long long) pointer);
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_LoadExperienceViewController_nativeGetCurrentLocation(
        JNIEnv *env, jobject self, jlong pointer, jdouble latitude, jdouble longitude,
        jdouble bearing, jdouble altitude) {
    logCall(env, "currentLocation(%lld, %f, %f, %f, %f)", (long long) pointer, latitude,
            longitude, bearing, altitude);
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_LoadExperienceViewController_nativeGetPlaceNameForWorldCoordinates(
        JNIEnv *env, jobject self, jlong pointer, jstring placeName) {
    char a[1024];
    logCall(env, "placeName(%lld, %s)", (long long) pointer, str(env, placeName, a, sizeof a));
}

/* ---- ViewExperienceRouter ---- */

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_ViewExperienceRouter_onPermissionGranted(
        JNIEnv *env, jobject self, jlong pointer) {
    logCall(env, "onCameraPermissionGranted(%lld)", (long long) pointer);
}

/* ---- NetworkHelper ---- */

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_NetworkHelper_doProgress(
        JNIEnv *env, jobject self, jlong pointer, jfloat length) {
    logCall(env, "progress(%lld, %f)", (long long) pointer, length);
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_NetworkHelper_doResponse(
        JNIEnv *env, jobject self, jlong pointer, jbyteArray body, jint length, jint code,
        jstring errorMessage) {
    char message[512], text[1024];
    jsize size = body == NULL ? 0 : (*env)->GetArrayLength(env, body);
    jsize shown = size < (jsize) sizeof(text) - 1 ? size : (jsize) sizeof(text) - 1;
    if (shown > 0) {
        (*env)->GetByteArrayRegion(env, body, 0, shown, (jbyte *) text);
    }
    text[shown] = '\0';
    logCall(env, "response(%lld, body=%s, length=%d, code=%d, message=%s)", (long long) pointer,
            text, length, code, str(env, errorMessage, message, sizeof message));
}

/* ---- TouchController ---- */

static void touch(JNIEnv *env, const char *name, jfloatArray point, jint pointerId) {
    jfloat xy[2] = {0, 0};
    (*env)->GetFloatArrayRegion(env, point, 0, 2, xy);
    logCall(env, "%s(%.1f, %.1f, pointer=%d)", name, xy[0], xy[1], pointerId);
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_TouchController_touchesStartedNative(
        JNIEnv *env, jobject self, jfloatArray point, jint pointerId) {
    touch(env, "touchesStarted", point, pointerId);
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_TouchController_touchesMovedNative(
        JNIEnv *env, jobject self, jfloatArray point, jint pointerId) {
    touch(env, "touchesMoved", point, pointerId);
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewer_jni_TouchController_touchesEndedNative(
        JNIEnv *env, jobject self, jfloatArray point, jint pointerId) {
    touch(env, "touchesEnded", point, pointerId);
}

/* ---- AnalyticsServiceAndroid ---- */

JNIEXPORT void JNICALL Java_com_adobe_aero_viewerlib_analytics_AnalyticsServiceAndroid_nativeRegisterService(
        JNIEnv *env, jobject self, jstring instanceName, jboolean status) {
    char a[256];
    logCall(env, "registerService(%s, %s)", str(env, instanceName, a, sizeof a),
            status ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewerlib_analytics_AnalyticsServiceAndroid_nativeSetAnalyticsOptIn(
        JNIEnv *env, jobject self, jboolean optedIn) {
    logCall(env, "setAnalyticsOptIn(%s)", optedIn ? "true" : "false");
}

static void lower(char *text) {
    for (; *text; text++) *text = (char) tolower((unsigned char) *text);
}

static void put(JNIEnv *env, jobject map, jmethodID putMethod, const char *key, const char *value) {
    (*env)->CallObjectMethod(env, map, putMethod, (*env)->NewStringUTF(env, key),
            (*env)->NewStringUTF(env, value));
}

JNIEXPORT void JNICALL Java_com_adobe_aero_viewerlib_analytics_AnalyticsServiceAndroid_nativeSendEventWithData(
        JNIEnv *env, jobject self, jobject eventType, jobject workflowType, jobject subCategoryType,
        jobject subEventType, jstring data) {
    char type[128], workflow[128], category[128], subEvent[128], value[2048];
    enumName(env, eventType, type, sizeof type);
    enumName(env, workflowType, workflow, sizeof workflow);
    enumName(env, subCategoryType, category, sizeof category);
    enumName(env, subEventType, subEvent, sizeof subEvent);
    str(env, data, value, sizeof value);
    logCall(env, "sendEvent(%s, %s, %s, %s, %s)", type, workflow, category, subEvent, value);
    lower(type); lower(workflow); lower(category); lower(subEvent);

    /* The engine hands the event back as a label and a string map. */
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
    jmethodID putMethod = (*env)->GetMethodID(env, mapClass, "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    put(env, map, putMethod, "event.workflow", workflow);
    put(env, map, putMethod, "event.subcategory", category);
    put(env, map, putMethod, "event.subtype", subEvent);
    if (data != NULL) {
        put(env, map, putMethod, "event.value", value);
    }
    jclass service = (*env)->GetObjectClass(env, self);
    jmethodID sendEvent = (*env)->GetStaticMethodID(env, service, "sendEvent",
            "(Ljava/lang/String;Ljava/util/HashMap;)V");
    (*env)->CallStaticVoidMethod(env, service, sendEvent, (*env)->NewStringUTF(env, type), map);
}
