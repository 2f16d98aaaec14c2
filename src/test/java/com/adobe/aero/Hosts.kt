package com.adobe.aero

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.Shadows.shadowOf

/**
 * Plays the host parts Robolectric skips: a SurfaceView gets a real Surface and its holder's
 * callbacks hear of it, as the window system would do.
 */
object Hosts {
    /**
     * Defaults to 1080 by 1920.
     */
    fun createSurface(view: SurfaceView, width: Int = 1080, height: Int = 1920): SurfaceHolder {
        // A real Surface backed by a SurfaceTexture, so code drawing to it gets a usable target.
        val surface = Surface(SurfaceTexture(0))
        val holder = object : SurfaceHolder {
            // Callbacks are registered on the view's fake holder; this holder is only handed to
            // them.
            override fun addCallback(callback: SurfaceHolder.Callback) {}
            override fun removeCallback(callback: SurfaceHolder.Callback) {}
            override fun isCreating() = false
            override fun setType(type: Int) {}
            override fun setFixedSize(width: Int, height: Int) {}
            override fun setSizeFromLayout() {}
            override fun setFormat(format: Int) {}
            override fun setKeepScreenOn(screenOn: Boolean) {}
            override fun lockCanvas(): Canvas? = null
            override fun lockCanvas(dirty: Rect?): Canvas? = null
            override fun unlockCanvasAndPost(canvas: Canvas) {}
            override fun getSurfaceFrame() = Rect(0, 0, width, height)
            override fun getSurface() = surface
        }
        val callbacks = shadowOf(view).fakeSurfaceHolder.callbacks
        // Every callback hears of creation before any hears of the size.
        callbacks.forEach { it.surfaceCreated(holder) }
        callbacks.forEach { it.surfaceChanged(holder, 1, width, height) }
        // Runs what the callbacks posted before returning.
        idle()
        return holder
    }

    fun destroySurface(view: SurfaceView, holder: SurfaceHolder) {
        shadowOf(view).fakeSurfaceHolder.callbacks.forEach { it.surfaceDestroyed(holder) }
    }

    /** Runs what is queued on the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets other threads and the main thread work until [condition] holds or time runs out. */
    fun waitUntil(timeoutMillis: Long = 5000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMillis
        // Sleeps 20 ms and then runs the main queue on each turn.
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        // Checked once more after the deadline, so a success on the last turn still counts.
        return condition()
    }
}
