/*
 * Passes overlay messages from native code to the UI as CoachmarkData events, with or without a
 * display duration. Observers subscribe to coachmarkStream, a read-only view of the private
 * mutable stream.
 */
package com.adobe.aero.viewer.jni

import aero.ui.CoachmarkData
import com.adobe.aero.utils.streams.EventStream
import com.adobe.aero.utils.streams.MutableEventStream
import timber.log.Timber

object OverlayMessageController {
    private val mutableCoachmarkStream = MutableEventStream<CoachmarkData>()
    val coachmarkStream: EventStream<CoachmarkData> = mutableCoachmarkStream

    @JvmStatic
    fun hideOverlay() {
        Timber.i("hiding overlay")
    }

    @JvmStatic
    fun showMessage(message: String) {
        Timber.i("showing message $message")
        mutableCoachmarkStream.setValue(CoachmarkData(message))
    }

    @JvmStatic
    fun showMessageWithDuration(message: String, duration: Float) {
        Timber.i("showing message $message with duration $duration")
        mutableCoachmarkStream.setValue(CoachmarkData(message, duration))
    }
}
