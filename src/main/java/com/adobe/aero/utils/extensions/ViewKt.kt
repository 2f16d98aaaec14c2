/*
 * Loads an image from a string into an ImageView through a Coil ImageLoader and returns the
 * Disposable of the enqueued request. loadImage only forwards its arguments to buildRequest.
 * buildRequest sets the data and the target, then the optional placeholder, and runs the caller's
 * builder lambda last, so the lambda can override any of those settings before the request is
 * built and enqueued.
 */
package com.adobe.aero.utils.extensions

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.widget.ImageView
import coil.Coil
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.target.ImageViewTarget

fun ImageView.loadImage(
    uri: String,
    placeHolder: Drawable? = null,
    boundaries: Rect? = null,
    imageLoader: ImageLoader = Coil.imageLoader(context),
    builder: ImageRequest.Builder.() -> Unit = {}
) :Disposable {
    return buildRequest(
        this,
        uri,
        placeHolder,
        boundaries,
        imageLoader,
        builder
    )
}

private fun buildRequest(
    imageView: ImageView,
    data: Any,
    placeHolder: Drawable?,
    boundaries: Rect?,
    imageLoader: ImageLoader,
    builder: ImageRequest.Builder.() -> Unit
) : Disposable {
    val context = imageView.context
    val requestBuilder = ImageRequest.Builder(context)
        .data(data)
        .target(
            if (boundaries != null) {
                // With boundaries, the loaded drawable is wrapped in an InsetDrawable that uses
                // the Rect's four fields as inset amounts rather than coordinates, so Rect(8, 0,
                // 8, 0) pads 8 pixels on the left and right.
                object : ImageViewTarget(imageView) {
                    override fun onSuccess(result: Drawable) {
                        val drawable = InsetDrawable(
                            result,
                            boundaries.left,
                            boundaries.top,
                            boundaries.right,
                            boundaries.bottom
                        )
                        setDrawable(drawable)
                    }
                }
            } else ImageViewTarget(imageView)
        )

    // One drawable serves as both the placeholder and the error image, so a failed load leaves the
    // placeholder showing.
    placeHolder?.apply {
        requestBuilder.placeholder(placeHolder)
        requestBuilder.error(placeHolder)
    }

    // This runs after the defaults, so settings made in the lambda win over the target and
    // placeholder set above.
    builder.invoke(requestBuilder)
    val request = requestBuilder.build()
    return imageLoader.enqueue(request)
}
