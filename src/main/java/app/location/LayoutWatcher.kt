package app.location

import android.view.View
import android.view.ViewTreeObserver

object LayoutWatcher {
    /**
     * Waits for the view's next layout: [onSuccess] runs when it comes, and [onFinished] runs once
     * either way, after the layout or after [timeout] milliseconds without one.
     */
    fun afterLayout(view: View, timeout: Long, onSuccess: () -> Unit, onFinished: () -> Unit) {
        // done keeps the layout and timeout paths from both finishing. Both run on the view's UI
        // thread, so a plain var is enough.
        var done = false
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (!done) {
                    done = true
                    onSuccess()
                    onFinished()
                }
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // This runnable is never cancelled. After a layout it still runs, finds done set and does
        // nothing.
        view.postDelayed({
            if (!done) {
                done = true
                view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                onFinished()
            }
        }, timeout)
    }
}
