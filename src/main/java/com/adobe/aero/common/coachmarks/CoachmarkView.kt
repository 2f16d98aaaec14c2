package com.adobe.aero.common.coachmarks

import android.animation.Animator
import android.app.Activity
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Base class for Coachmark Views.
 */
abstract class CoachmarkView(context: Context) : LinearLayout(context), View.OnLayoutChangeListener {

    private var dismissing = false
    private var gestureDetector: GestureDetector? = null
    /**
     * Set once the first global layout has run; until then viewWidth and viewHeight hold no
     * measured size.
     */
    private var laidOut = false
    /**
     * Records a target set before the first layout, so onPositionChanged runs once layout
     * finishes.
     */
    private var pendingShow = false
    private var coachmarkHelper: CoachmarkHelper? = null

    /** Layer type applied to this view when it is set up, or null to leave the layer type unchanged. */
    protected open val coachmarkLayerType: Int? = View.LAYER_TYPE_SOFTWARE

    abstract val coachmark: Coachmark
    abstract val layoutId: Int

    protected val listenerData: Any?
        get() = coachmarkHelper?.getData()

    private var viewTarget: ViewTarget? = null

    val isDismissing: Boolean
        get() = dismissing

    protected var viewWidth = 0
    protected var viewHeight = 0

    init {
        // Runs during the base constructor, before subclass properties are initialized, so
        // layoutId and coachmarkLayerType must be getters or constants.
        setUp(context)
    }

    private fun setUp(context: Context) {
        observeGlobalLayout()
        addOnLayoutChangeListener(this)
        // With the default software layer, onDraw and dispatchDraw render through a software
        // bitmap.
        coachmarkLayerType?.let { setLayerType(it, null) }
        setWillNotDraw(false) // Subclasses draw onto this view in onDraw.
        // Inflated without a parent, so the layout's root params are dropped and replaced by the
        // MATCH_PARENT params below.
        LayoutInflater.from(context).inflate(layoutId, null).let { view ->
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            })
        }
    }

    /**
     * Called after the view has been dismissed and removed from its parent.
     */
    open fun onDismissed() {}

    /**
     * Used to configure additional button listeners in subclasses. Defaults to no-op if no buttons are present in the
     * layout.
     */
    open fun setButtonListeners(listener: OnClickListener?) {}

    open fun onHidden(){}

    open fun setCoachmarkHelper(helper: CoachmarkHelper?) {
        coachmarkHelper = helper
    }

    /**
     * Use this to set a gesture listener to the entire view content.
     */
    fun setGestureListener(gestureListener: GestureDetector.SimpleOnGestureListener) {
        this.gestureDetector = GestureDetector(context, gestureListener)
    }

    /**
     * Use this to set the target view for the coachmark.
     */
    fun setTargetView(target: ViewTarget?) {
        // Only the first non-null target is kept; later calls return without replacing it or
        // repositioning.
        viewTarget?.also {
            return
        }

        viewTarget = target

        // Before the first layout the size is unknown, so repositioning waits for the global
        // layout callback.
        if (laidOut) {
            onPositionChanged()
        } else {
            pendingShow = true
        }
    }

    fun getViewTarget() = viewTarget

    private fun observeGlobalLayout() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // One-shot listener: only the first layout records the size and releases a pending
                // show.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                viewWidth = measuredWidth
                viewHeight = measuredHeight
                laidOut = true

                if (pendingShow) {
                    // Ensure the CoachmarkView position is updated when laid out for the first time
                    onPositionChanged()
                }
            }
        })
    }
    /**
     * Clicks the content of this view after [delayMs] once the view is attached to a window.
     */
    fun autoDismissAfterDelay(delayMs: Long) {
        // The click runs on the activity's lifecycle scope, so it is cancelled if that lifecycle
        // ends; a context that is not an AppCompatActivity never clicks.
        if (isAttachedToWindow) {
            (context as? AppCompatActivity)?.lifecycleScope?.launch(Dispatchers.Main) {
                delay(delayMs)
                // Clicks the inflated root, the only child added in setUp.
                getChildAt(0).performClick()
            }
        } else {
            this.addOnAttachStateChangeListener(object :
                OnAttachStateChangeListener { // Wait for onAttached, then click the coachmark.
                override fun onViewAttachedToWindow(v: View) {
                    // Removed on first attach so repeated attaches do not schedule more clicks.
                    removeOnAttachStateChangeListener(this)
                    (context as? AppCompatActivity)?.lifecycleScope?.launch(Dispatchers.Main){
                        delay(delayMs)
                        getChildAt(0).performClick()
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    /**
     * Called when the target is set or the layout of this view changes.
     */
    protected open fun onPositionChanged() {}

    protected open fun drawContent(canvas: Canvas) {}

    protected open fun drawOverlay(canvas: Canvas) {}

    /**
     * Use this to set the animator that will execute when the coachmark view is removed from the layout hierarchy. When this method is used,
     * any coachmark updates are locked until the coachmark has been fully animated out and removed from the view hierarchy.
     * By default the view is removed from the hierachy.
     */
    fun dismiss(animator: Animator?) {
        // Stays true until the animator ends or onEnd runs directly; a cancelled animation still
        // ends, which then removes the view.
        dismissing = true
        val onEnd: () -> Unit = {
            dismissing = false
            visibility = View.GONE
            if (parent != null) {
                (parent as ViewGroup).run {
                    removeView(this@CoachmarkView)
                }
            }
            onDismissed()
        }
        // With a null animator the chain yields null and onEnd runs at once.
        animator?.apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
        }?.run {
            start()
        } ?: onEnd()
    }

    open fun onShow() {}

    /**
     * Used by subclasses to show their associated coachmark and the UI represented
     * by it.
     */
    protected open fun showCoachmark() {
        CoachmarkHandler.show(coachmark, context as Activity)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        CoachmarkHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        CoachmarkHandler.unregister(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Content and overlay are drawn only after a target has been set.
        viewTarget?.let {
            drawContent(canvas)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        viewTarget?.let {
            drawOverlay(canvas)
        }
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Repositions only when the bounds actually moved or resized.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            onPositionChanged()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent) = gestureDetector?.onTouchEvent(event) ?: false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Forces EXACTLY with the offered sizes, so the view always fills what the parent allows,
        // whatever its children need.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
        )
        viewWidth = measuredWidth
        viewHeight = measuredHeight
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Fires for this view or any ancestor being hidden, so the helper may be notified more
        // than once.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            this.coachmarkHelper?.onHidden()
        }
    }

    abstract class CoachmarkHelper() {
        abstract fun getData(): Any?
        open fun onHidden() {}
    }

    /**
     * Helper listener used to set a tap gesture for a [CoachmarkView]
     */
    class GestureListener(private var showOnTap: Boolean, private val coachmarkView: CoachmarkView) : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            // Consumes the down only when showing on tap; otherwise later events of the gesture
            // are not delivered.
            return if (showOnTap) {
                coachmarkView.showCoachmark()
                true
            } else false
        }
    }
}
