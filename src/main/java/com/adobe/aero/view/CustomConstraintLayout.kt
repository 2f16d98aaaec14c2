/*
 * A ConstraintLayout that clips its drawing to a rounded rectangle and caps its measured size
 * using XML attributes. init reads the corner radius and four size attributes once. draw rebuilds
 * the clip path from the current width and height on every pass. onMeasure rewrites the incoming
 * measure specs before ConstraintLayout measures its children.
 */
package com.adobe.aero.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.adobe.aero.R
import kotlin.math.min

open class CustomConstraintLayout(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(
    context, attrs
) {

    private val clipPath: Path = Path()
    private val cornerRadius: Float
    private val maxWidth: Int
    private val maxHeight: Int
    private val widthLimit: Int
    private val heightLimit: Int

    init {
        val attributes = context.obtainStyledAttributes(
            attrs, R.styleable.CustomConstraintLayout,
            0, 0
        )
        // Each attribute defaults to 0, which gives square corners or turns off that size clamp.
        cornerRadius = attributes.getDimension(R.styleable.CustomConstraintLayout_cornerRadius, 0F)
        maxWidth = attributes.getDimensionPixelSize(R.styleable.CustomConstraintLayout_maxWidth, 0)
        maxHeight =
            attributes.getDimensionPixelSize(R.styleable.CustomConstraintLayout_maxHeight, 0)
        widthLimit =
            attributes.getDimensionPixelSize(R.styleable.CustomConstraintLayout_widthLimit, 0)
        heightLimit =
            attributes.getDimensionPixelSize(R.styleable.CustomConstraintLayout_heightLimit, 0)
        attributes.recycle()
    }

    override fun draw(canvas: Canvas?) {
        // The same Path is reused, so it must be reset first, or the rectangles from earlier draws
        // would stay in it.
        clipPath.reset()
        clipPath.addRoundRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CCW
        )
        canvas?.clipPath(clipPath)
        super.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var localWidthSpec = widthMeasureSpec
        var localHeightSpec = heightMeasureSpec
        val specHeight = MeasureSpec.getSize(localHeightSpec)
        val specWidth = MeasureSpec.getSize(localWidthSpec)
        val specHeightMode = MeasureSpec.getMode(localHeightSpec)
        val specWidthMode = MeasureSpec.getMode(localWidthSpec)
        // maxWidth shrinks the size but keeps the parent's mode, so an AT_MOST 1200 spec with
        // maxWidth 800 becomes AT_MOST 800.
        if (maxWidth > 0) {
            localWidthSpec = MeasureSpec.makeMeasureSpec(min(specWidth, maxWidth), specWidthMode)
        }
        if (maxHeight > 0) {
            localHeightSpec =
                MeasureSpec.makeMeasureSpec(min(specHeight, maxHeight), specHeightMode)
        }
        // widthLimit is checked after maxWidth, works from the original spec size and forces
        // EXACTLY, so it overrides maxWidth: a spec of 1200 with widthLimit 600 becomes EXACTLY
        // 600.
        if (widthLimit > 0) {
            localWidthSpec =
                MeasureSpec.makeMeasureSpec(min(specWidth, widthLimit), MeasureSpec.EXACTLY)
        }
        if (heightLimit > 0) {
            localHeightSpec =
                MeasureSpec.makeMeasureSpec(min(specHeight, heightLimit), MeasureSpec.EXACTLY)
        }
        super.onMeasure(localWidthSpec, localHeightSpec)
    }
}
