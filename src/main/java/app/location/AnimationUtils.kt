/*
 * Fades a view from fully transparent to opaque with an alpha ObjectAnimator and runs optional
 * callbacks when the animation starts and ends. playFadeIn starts the animator at once, while
 * createFadeIn returns it unstarted so the caller decides when to run it.
 */
package app.location

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

object AnimationUtils {

    fun playFadeIn(
        view: View,
        duration: Long,
        onStart: (() -> Unit)?,
        onEnd: (() -> Unit)?,
    ) {
        createFadeIn(view, duration, onStart, onEnd).start()
    }

    fun createFadeIn(
        view: View,
        duration: Long,
        onStart: (() -> Unit)?,
        onEnd: (() -> Unit)?,
    ): Animator =
        createAlphaAnimator(
            view = view,
            duration = duration,
            startAlpha = 0f,
            endAlpha = 1f,
            onStart = onStart,
            onEnd = onEnd,
        )

    private fun createAlphaAnimator(
        view: View,
        duration: Long,
        startAlpha: Float,
        endAlpha: Float,
        onStart: (() -> Unit)?,
        onEnd: (() -> Unit)?,
    ): Animator =
        ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha).apply {
            // Duration is in milliseconds; for example, 300 fades alpha from 0 to 1 over 300 ms.
            setDuration(duration)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    onStart?.invoke()
                }
                override fun onAnimationRepeat(animation: Animator) {}
                // The Android framework also calls onAnimationEnd after a cancel, so onEnd runs
                // whether the fade finishes or is cancelled.
                override fun onAnimationEnd(animation: Animator) {
                    onEnd?.invoke()
                }
                override fun onAnimationCancel(animation: Animator) {}
            })
        }
}
