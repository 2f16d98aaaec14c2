/*
 * Routes viewer actions between the UI and native code. showViewerViewController stores five
 * native handles. didTapResetAnchor and didTapRestart pass their stored handle and a label to
 * JNIUtils.callNativeFunction, so they depend on showViewerViewController having run first;
 * otherwise they pass null. Camera permission requests reach the UI as dialog events that carry
 * their handle.
 */
package com.adobe.aero.viewer.jni

import com.adobe.aero.utils.streams.EventStream
import com.adobe.aero.utils.streams.MutableEventStream
import com.adobe.aero.viewerlib.jni.JNIUtils
import aero.ui.DialogAction
import aero.ui.DialogData
import aero.ui.DialogType

object ViewExperienceRouter {
    private val mutableDialogStream = MutableEventStream<DialogData>()
    val dialogStream: EventStream<DialogData> = mutableDialogStream

    /**
     * Null until showViewerViewController sets them.
     */
    private var didTapBackPtr: Long? = null
    private var didTapCapturePtr: Long? = null
    private var didTapRestartPtr: Long? = null
    private var didTapResetAnchorPtr: Long? = null
    private var didTapReportAbusePtr: Long? = null

    fun didTapResetAnchor() {
        JNIUtils.callNativeFunction(didTapResetAnchorPtr, "TapResetAnchor")
    }

    fun didTapRestart() {
        JNIUtils.callNativeFunction(didTapRestartPtr, "TapRestart")
    }

    external fun onPermissionGranted(cameraPermissionPtr: Long)

    @JvmStatic
    private fun showCameraPermissionPrompt(cameraPermissionPtr: Long) {
        // The camera handle is stored under PERMISSION_GRANTED in the dialog's action map.
        mutableDialogStream.setValue(DialogData(
            DialogType.CAMERA_PERMISSION_PROMPT,
            mapOf(DialogAction.PERMISSION_GRANTED to cameraPermissionPtr)
        ))
    }

    @JvmStatic
    private fun showViewerViewController(
        didTapBack: Long,
        didTapCapture: Long,
        didTapRestart: Long,
        didTapResetAnchor: Long,
        didTapReportAbuse: Long
    ) {
        // Each call replaces all five handles, so a second viewer setup overwrites the first.
        didTapBackPtr = didTapBack
        didTapCapturePtr = didTapCapture
        didTapRestartPtr = didTapRestart
        didTapResetAnchorPtr = didTapResetAnchor
        didTapReportAbusePtr = didTapReportAbuse
    }
}
