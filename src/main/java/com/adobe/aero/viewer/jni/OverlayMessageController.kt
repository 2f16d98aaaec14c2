package com.adobe.aero.viewer.jni

import aero.ui.CoachmarkData
import com.adobe.aero.utils.streams.EventStream
import com.adobe.aero.utils.streams.MutableEventStream
import logging.Logger

object OverlayMessageController {
    private val mutableCoachmarkStream = MutableEventStream<CoachmarkData>()
    val coachmarkStream: EventStream<CoachmarkData> = mutableCoachmarkStream

    @JvmStatic
    fun hideOverlay() {
        // This only logs; no event is sent to the coachmark stream.
        Logger.instance.i("hiding overlay")
    }

    @JvmStatic
    fun showMessage(message: String) {
        Logger.instance.i("showing message $message")
        // The event goes to coachmarkStream observers; the message is written to the log as well.
        mutableCoachmarkStream.setValue(CoachmarkData(message))
    }

    @JvmStatic
    fun showMessageWithDuration(message: String, duration: Float) {
        Logger.instance.i("showing message $message with duration $duration")
        // The duration is passed through as given, with no check on its range.
        mutableCoachmarkStream.setValue(CoachmarkData(message, duration))
    }
}
