package com.adobe.aero.viewer

import android.view.Surface
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Class for managing presentation of RTE (Aero) content.
 */
object RteViewer {

    @Suppress("ObjectPropertyNaming")
    private val _bridge = lazy { RTEBridge() }
    private val bridge get() = _bridge.value

    // Ensure that we only attach the surface once and remove once too.
    private var surfaceAttached = AtomicBoolean(false)

    /**
     * Loads and displays the experience represented by [data].
     */
    fun loadExperience(data: ExperienceData) {
        // A non-null localFile selects the local routers, and the Branch fields are then ignored.
        data.localFile?.also {
            bridge.initLocalRouters(it.absolutePath)
        } ?: bridge.initBranchRouters(
            data.title,
            data.description,
            data.thumbnailLink,
            data.branchLink,
            data.apiLink,
            data.cpLink,
            data.documentId
        )
    }

    fun release() {
        bridge.terminateRouters()
    }

    fun resize(width: Int, height: Int) {
        bridge.resize(width, height)
    }

    fun attachSurface(surface: Surface) {
        // The flag pairs attach and detach, so repeated calls do not set the surface or resume
        // twice, and detach acts only after an attach.
        if (!surfaceAttached.getAndSet(true)) {
            bridge.setSurface(surface)
            bridge.onResume()
        }
    }

    fun detachSurface() {
        if (surfaceAttached.getAndSet(false)) {
            bridge.onSurfaceDestroyed()
        }
    }
}
