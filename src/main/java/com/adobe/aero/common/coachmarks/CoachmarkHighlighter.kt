/*
 * Draws a stroked circle centred on a coachmark view's target onto the given canvas. One lazily
 * created Paint is shared across calls, and its stroke width is reset on each call from the chosen
 * StrokeWidth.
 */
package com.adobe.aero.common.coachmarks

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import app.App
import app.ColorIds
import app.DimenIds
import kotlin.math.min

object CoachmarkHighlighter {

    private val strokePaint by lazy {
        val context = App.app()
        Paint().apply {
            color = ContextCompat.getColor(context, ColorIds.COACHMARK_STROKE)
            style = Paint.Style.STROKE
            flags = Paint.ANTI_ALIAS_FLAG
        }
    }

    fun drawHighlight(
        coachmarkView: CoachmarkView,
        canvas: Canvas,
        strokeWidth: StrokeWidth,
        relativeToParent: Boolean,
        radiusOffset: Float = 0f,
        centerYOffset: Float = 0f,
        radiusScale: Float = 2f,
    ) {
        require(radiusScale > 0f) { "Target circle radius scale must be greater than 0." }

        // When there is no target, nothing is drawn.
        val viewRect = coachmarkView.getViewTarget()?.bounds ?: return

        // Subtracts the parent's visible top-left from the target bounds so the circle is placed
        // in the parent's coordinates; the parent must be a View.
        if (relativeToParent) {
            val parentRect = Rect()
            (coachmarkView.parent as View).getGlobalVisibleRect(parentRect)
            viewRect.offset(-parentRect.left, -parentRect.top)
        }

        strokePaint.strokeWidth = strokeWidth.width

        val diameter = min(viewRect.width(), viewRect.height())
        // Example: a 100x60 target with radiusScale 2 and a 4 px stroke gives 60/2 + 4/2 = 32, so
        // the inner edge of the stroke sits on the shorter side.
        val radius = (diameter / radiusScale) + (strokePaint.strokeWidth / 2) + radiusOffset
        canvas.drawCircle(
            viewRect.exactCenterX(),
            viewRect.exactCenterY() + centerYOffset,
            radius,
            strokePaint
        )
    }

    enum class StrokeWidth(private val dimenRes: Int) {
        THIN(DimenIds.STROKE_THIN),
        NORMAL(DimenIds.STROKE_NORMAL),
        THICK(DimenIds.STROKE_THICK)
        ;

        /**
         * Resolved once per constant on first use; getDimension returns the resource converted to
         * pixels.
         */
        val width by lazy {
            App
                .app()
                .resources
                .getDimension(dimenRes)
        }
    }
}
