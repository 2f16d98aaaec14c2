/*
 * Publishes the anchor placement type reported by native code as LiveData. Each setter overwrites
 * the last value, so observers see only the most recent of GEO, IMAGE or SURFACE.
 */
package com.adobe.aero.viewer.jni

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import aero.ui.PlacementType

object PreviewViewController {
    private val mutableAnchorState = MutableLiveData<PlacementType>()
    val anchorState: LiveData<PlacementType> = mutableAnchorState

    @JvmStatic
    fun setIsGeoAnchor() {
        mutableAnchorState.value = PlacementType.GEO
    }

    @JvmStatic
    fun setIsImageAnchor() {
        mutableAnchorState.value = PlacementType.IMAGE
    }

    @JvmStatic
    fun setIsSurfaceAnchor() {
        mutableAnchorState.value = PlacementType.SURFACE
    }
}
