/*
 * Gives Kotlin callers methods that each pass their arguments straight to one private external
 * function, with no checks or state of their own. The native side must be registered before any
 * call, or the JNI call throws UnsatisfiedLinkError.
 */
package com.adobe.aero.viewer

import android.view.Surface

/**
 * This class is the bridge between native and Android
 */
class RTEBridge {

    fun resize(width: Int, height: Int) {
        nativeHandleResize(width, height)
    }

    /**
     * The seven strings are passed to the native side in the same order as they are declared here.
     */
    fun initBranchRouters(
        title: String,
        description: String,
        thumbnailLink: String,
        branchLink: String,
        apiLink: String,
        cpLink: String,
        documentId: String
    ) = nativeInitRoutersBranch(
        title, description, thumbnailLink, branchLink, apiLink, cpLink, documentId
    )

    fun initLocalRouters(localLink: String) {
        nativeInitRoutersLocal(localLink)
    }

    fun onResume() {
        nativeOnResume()
    }

    /**
     * The Surface object is handed to native code unchanged, and onSurfaceDestroyed sends the
     * matching notice when it goes away.
     */
    fun setSurface(surface: Surface) {
        nativeSetNewSurface(surface)
    }

    fun onSurfaceDestroyed() {
        nativeSurfaceDestroyed()
    }

    fun terminateRouters() {
        nativeTerminateRouters()
    }

    private external fun nativeHandleResize(width: Int, height: Int)
    private external fun nativeInitRoutersBranch(
        title: String,
        description: String,
        thumbnailLink: String,
        branchLink: String,
        apiLink: String,
        cpLink: String,
        documentId: String
    )

    private external fun nativeInitRoutersLocal(localLink: String)
    private external fun nativeOnResume()
    private external fun nativeSetNewSurface(surface: Surface)
    private external fun nativeSurfaceDestroyed()
    private external fun nativeTerminateRouters()

}
