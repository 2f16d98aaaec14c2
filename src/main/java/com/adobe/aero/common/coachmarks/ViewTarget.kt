/*
 * Wraps one view; bounds recomputes its rectangle via ViewUtils on each read.
 */
package com.adobe.aero.common.coachmarks

import android.graphics.Rect
import android.view.View
import app.location.ViewUtils

class ViewTarget(private val view: View) {
    val bounds: Rect
        get() = ViewUtils.getViewRect(view)
}
