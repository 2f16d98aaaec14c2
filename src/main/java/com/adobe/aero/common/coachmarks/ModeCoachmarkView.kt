/*
 * Configures a coachmark view from a Mode: the mode supplies the coachmark and an optional string
 * resource for the layout's text, a TextHelper can later replace that text, and the overlay draws
 * a thin highlight around the target. The view takes focus when constructed.
 */
package com.adobe.aero.common.coachmarks

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.adobe.aero.common.coachmarks.CoachmarkHighlighter.StrokeWidth
import resources.R

/**
 * [CoachmarkView] that defines different modes based on [Mode].
 */
@SuppressLint("ViewConstructor")
class ModeCoachmarkView(context: Context, private val mode: Mode) : CoachmarkView(context) {

    override val coachmark = mode.coachmark
    // A getter, since the base class reads this while it is being constructed.
    override val coachmarkLayerType: Int?
        get() = View.LAYER_TYPE_HARDWARE
    /**
     * Read while the base constructor inflates the layout, so it must not depend on this class's
     * fields.
     */
    override val layoutId: Int
        get() = R.layout.mode_coachmark

    /**
     * Runs after the base class has inflated the layout; CUSTOM_COACHMARK has no resource and
     * keeps the layout's text.
     */
    init {
        mode.textResId?.let { textId ->
            findViewById<TextView>(R.id.coachmark_text).also {
                it.setText(textId)
            }
        }
        with(this) {
            isFocusable = true
            requestFocus()
        }
    }

    override fun drawOverlay(canvas: Canvas) {
        CoachmarkHighlighter.drawHighlight(
            this, canvas, StrokeWidth.THIN, true,
            radiusScale = 2.5f)
    }

    override fun setButtonListeners(listener: OnClickListener?) {
        super.setButtonListeners(listener)
        findViewById<View>(R.id.coachmark_button).setOnClickListener(listener)
    }

    override fun setCoachmarkHelper(helper: CoachmarkHelper?) {
        super.setCoachmarkHelper(helper)
        (helper as? TextHelper)?.also {
            // Overrides any text set from the mode's resource; other helper types leave it
            // unchanged.
            findViewById<TextView>(R.id.coachmark_text).text = it.getData()
        }
    }

    class TextHelper(private val text: String) : CoachmarkHelper() {
        override fun getData(): String = text
    }

    enum class Mode(val coachmark: Coachmark, @StringRes val textResId: Int?) {
        SCENE_SETUP_PAN(Coachmark.SCENE_SETUP_PAN, R.string.scene_setup_move_title),
        SURFACE_FOUND(Coachmark.SURFACE_FOUND, R.string.surface_found_title),
        CUSTOM_COACHMARK(Coachmark.CUSTOM_COACHMARK, null)
    }
}
