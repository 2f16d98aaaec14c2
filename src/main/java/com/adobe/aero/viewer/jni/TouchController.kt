/*
 * Turns Android touch events into native started, moved and ended calls keyed by pointer id. The
 * shared touchListener handles down and move events by recording the pointer's latest x and y in
 * currentTouches and forwarding them. It handles up and cancel events by dropping the pointer and
 * sending its final position. The init block loads native-lib on first access to the object, which
 * is before the listener can call any external function.
 */
package com.adobe.aero.viewer.jni

import android.view.MotionEvent
import android.view.View

object TouchController {
    /**
     * Maps each pointer id to a two-element list [x, y], added on down or move and removed on up
     * or cancel.
     */
    private val currentTouches = mutableMapOf<Int, MutableList<Float>>()

    val touchListener: View.OnTouchListener =
        View.OnTouchListener { _: View, event: MotionEvent ->
            val index = event.actionIndex
            val action = event.actionMasked
            // The pointer at actionIndex is the one that went down or up; an ACTION_MOVE carries
            // every pointer, and each one's position is forwarded.
            val pointerId = event.getPointerId(index)

            when (action) {
                MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> {
                    // For ACTION_MOVE, actionIndex is 0, so only the first pointer's entry is
                    // refreshed here, even though all pointers are forwarded below.
                    val pointer = currentTouches[pointerId] ?: mutableListOf()

                    if (pointer.isEmpty()) {
                        pointer.add(0, event.getX(index))
                        pointer.add(1, event.getY(index))
                    } else {
                        pointer[0] = event.getX(index)
                        pointer[1] = event.getY(index)
                    }

                    currentTouches[pointerId] = pointer

                    // Down events send one started call, for the pointer that just touched.
                    if (action != MotionEvent.ACTION_MOVE) {
                        touchesStartedNative(floatArrayOf(event.getX(index), event.getY(index)), pointerId)
                    } else {
                        for (i in 0 until event.pointerCount) {
                            touchesMovedNative(floatArrayOf(event.getX(i), event.getY(i)), event.getPointerId(i))
                        }
                    }
                }
                MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    if (currentTouches.containsKey(pointerId)) {
                        currentTouches.remove(pointerId)
                    }
                    // The ended call is sent even when the pointer was not tracked.
                    touchesEndedNative(floatArrayOf(event.getX(index), event.getY(index)), pointerId)
                }
            }
            // Returning true consumes ACTION_DOWN, which Android requires for the view to receive
            // the rest of the gesture.
            true
        }

    init {
        System.loadLibrary("native-lib")
    }

    private external fun touchesStartedNative(touch: FloatArray, index: Int)
    private external fun touchesMovedNative(touch: FloatArray, index: Int)
    private external fun touchesEndedNative(touch: FloatArray, index: Int)
}
