/*
 * Keeps at most one CoachmarkView per Coachmark and decides whether a show request may go ahead. A
 * request is refused when another view is showing and override is off, when the same coachmark is
 * already registered, or when its preference says it was shown. The map changes only through
 * register() and unregister(); show() calls neither, so its checks depend on the views calling
 * them. Delayed shows run as coroutines on the main dispatcher inside a supervisor scope, and
 * dismiss() can cancel them before they fire.
 */
package com.adobe.aero.common.coachmarks

import android.animation.Animator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.location.LayoutWatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

object CoachmarkHandler {
    /**
     * Keyed by coachmark, so registering a second view for the same coachmark replaces the first
     * entry.
     */
    private var coachmarkViews: MutableMap<Coachmark, CoachmarkView> = mutableMapOf()
    /**
     * SupervisorJob keeps one failed delayed show from cancelling the others, and Dispatchers.Main
     * lets the delayed show work with views.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Passes an exception from a delayed show to the thread's default uncaught-exception handler,
     * if one is set.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(Thread.currentThread(), exception)
    }

    /**
     * Dismiss coachmarks.
     * @param coachmark Dismisses all if null.
     */
    fun dismiss(
        coachmark: Coachmark? = null,
        includeDelayed: Boolean = true,
        forceDismiss: Boolean = true,
        animator: Animator? = null,
    ) {
        Timber.d("Dismiss coachmarks. Include delayed screens? $includeDelayed")
        if (includeDelayed) {
            // Cancels every pending showAfterDelay, not only the one for the named coachmark.
            scope.coroutineContext.cancelChildren()
        }

        if (coachmarkViews.isEmpty()) return

        // A named coachmark with no registered view returns here, after pending delays have
        // already been cancelled.
        coachmark?.let {
            if (coachmarkViews[it] == null) {
                Timber.d("Not dismissing coachmark. Coachmark not found: $it.")
                return
            }
        }

        // Walks a copy, because a dismissed view unregisters itself; a named coachmark is the only
        // one dismissed.
        coachmarkViews.filterKeys { coachmark == null || it == coachmark }.forEach { (coachmark, coachmarkView) ->
            coachmark.setShown()
            coachmarkView.onShow()
            // Views whose isDismissing is already set are not asked to dismiss again.
            if (!coachmarkView.isDismissing) {
                coachmarkView.dismiss(animator)
            }
        }
    }

    /**
     * @return Whether there is a coachmark view(s) is created.
     */
    fun isAnyShowing(): Boolean {
        return coachmarkViews.isNotEmpty()
    }

    /**
     * @return Whether the coachmark view is showing.
     */
    fun isShowing(coachmark: Coachmark, includeDismissing: Boolean = true): Boolean {
        // With includeDismissing false, a view that is still registered but dismissing counts as
        // not showing.
        return coachmarkViews[coachmark]?.let {
            includeDismissing || !it.isDismissing
        } ?: false
    }

    /**
     * Keep track of coachmark view that is showing.
     */
    fun register(view: CoachmarkView) {
        coachmarkViews[view.coachmark] = view
        Timber.d("[${coachmarkViews.size}] Registered coachmark: ${view.coachmark}")
    }

    /**
     * Show a coachmark. This will override previous coachmarks unless [overridePrevious] is false.
     * @return Whether coachmark is successfully shown.
     */
    fun show(
        coachmark: Coachmark,
        parentActivity: Activity,
        parentView: ViewGroup? = null,
        targetView: View? = null,
        clickListener: View.OnClickListener? = null,
        coachmarkHelper: CoachmarkView.CoachmarkHelper? = null,
        overridePrevious: Boolean = true,
        dismissOnTouch: Boolean = true,
        autoDismissDelay: Long = -1L,
        waitForLayout: Boolean = false,
    ): Boolean {
        // Example: with SURFACE_FOUND registered and overridePrevious false, a request for
        // SCENE_SETUP_PAN returns false here and the current view stays.
        if (overridePrevious.not() && isAnyShowing()) {
            Timber.d("Coachmark is showing and override is false. Not showing $coachmark")
            return false
        }

        // Checked before other views are removed, so asking again for a coachmark already on
        // screen, even one that is dismissing, leaves it in place.
        if (isShowing(coachmark)) {
            Timber.d("Same coachmark is showing. Not recreating. $coachmark")
            return false
        }

        // Other coachmark views are detached here and unregister themselves, so a copy is walked.
        coachmarkViews.toMap().forEach {
            if (it.value.parent != null) {
                (it.value.parent as ViewGroup).removeView(it.value)
            }
        }

        // Runs after the other views were detached, so a request refused here has still cleared
        // any previous coachmarks.
        if (coachmark.isEnabled()) {
            Timber.d("Coachmark has already been shown. Not showing again. $coachmark")
            return false
        }

        val coachmarkView = createView(coachmark, parentActivity)
        targetView?.let {
            coachmarkView.setTargetView(ViewTarget(it))
        }
        coachmarkView.tag = "_coachmark_view"
        coachmarkView.setGestureListener(CoachmarkView.GestureListener(dismissOnTouch, coachmarkView))
        clickListener?.let(coachmarkView::setButtonListeners)

        // Without a parent, the view is added to the activity's android.R.id.content container.
        if (parentView == null) {
            val contentView = parentActivity.window.findViewById(android.R.id.content) as ViewGroup
            contentView.addView(coachmarkView)
        } else {
            parentView.addView(coachmarkView)
        }

        coachmarkView.visibility = View.VISIBLE

        // With waitForLayout, onShow runs only in onSuccess, with a 500 ms timeout, while
        // auto-dismiss is scheduled in onFinished; without it, this method does not call onShow at
        // all.
        if (waitForLayout) {
            LayoutWatcher.afterLayout(
                view = coachmarkView,
                timeout = 500L,
                onSuccess = {
                    coachmarkView.visibility = View.VISIBLE
                    coachmarkView.onShow()
                },
                onFinished = {
                    if (autoDismissDelay >= 0) {
                        coachmarkView.autoDismissAfterDelay(autoDismissDelay)
                    }
                }
            )
        } else {
            if (autoDismissDelay >= 0) {
                coachmarkView.autoDismissAfterDelay(autoDismissDelay)
            }
        }

        coachmarkHelper?.let { coachmarkView.setCoachmarkHelper(coachmarkHelper) }

        // True means the view was added to a parent, not that it has been laid out or registered.
        return true
    }

    fun show(configuration: CoachmarkConfig): Boolean {
        // A delayed request always returns false, because the real outcome is known only after the
        // delay.
        return if (configuration.delayMillis > 0L) {
            showAfterDelay(
                configuration.coachmark,
                configuration.parentActivity,
                configuration.delayMillis,
                configuration.parentView,
                configuration.targetView,
                configuration.clickListener,
                configuration.coachmarkHelper,
                configuration.overridePrevious,
                configuration.dismissOnTouch,
                configuration.autoDismissDelay
            )
            false
        } else {
            show(
                configuration.coachmark,
                configuration.parentActivity,
                configuration.parentView,
                configuration.targetView,
                configuration.clickListener,
                configuration.coachmarkHelper,
                configuration.overridePrevious,
                configuration.dismissOnTouch,
                configuration.autoDismissDelay
            )
        }
    }

    /**
     * Fire-and-forget: the show result is discarded, waitForLayout stays false, and the request is
     * dropped if dismiss(includeDelayed = true) cancels it first. Example: delayMillis 300 waits
     * 300 ms on the main dispatcher and then runs every check in show().
     */
    fun showAfterDelay(
        coachmark: Coachmark,
        parent: Activity,
        delayMillis: Long,
        group: ViewGroup? = null,
        view: View? = null,
        listener: View.OnClickListener? = null,
        helper: CoachmarkView.CoachmarkHelper? = null,
        overridePrevious: Boolean = true,
        dismissOnTouch: Boolean = true,
        autoDismissDelay: Long = -1,
    ) {
        scope.launch(exceptionHandler) {
            delay(delayMillis)
            show(
                coachmark = coachmark,
                parentActivity = parent,
                parentView = group,
                targetView = view,
                clickListener = listener,
                coachmarkHelper = helper,
                overridePrevious = overridePrevious,
                dismissOnTouch = dismissOnTouch,
                autoDismissDelay = autoDismissDelay
            )
        }
    }

    /**
     * Untrack coachmark view.
     */
    fun unregister(view: CoachmarkView) {
        // Removes whatever view is stored under this view's coachmark.
        coachmarkViews.remove(view.coachmark)
        Timber.d("[${coachmarkViews.size}] Unregistered coachmark: ${view.coachmark}")
    }

    private fun createView(coachmark: Coachmark, activity: Activity): CoachmarkView {
        Timber.d("Creating coachmark for $coachmark")
        // Every coachmark maps to ModeCoachmarkView with the matching mode; because the when is
        // exhaustive, any new constant needs its own branch.
        return when (coachmark) {
            Coachmark.SCENE_SETUP_PAN -> ModeCoachmarkView(
                activity,
                ModeCoachmarkView.Mode.SCENE_SETUP_PAN
            )
            Coachmark.SURFACE_FOUND -> ModeCoachmarkView(
                activity,
                ModeCoachmarkView.Mode.SURFACE_FOUND
            )
            Coachmark.CUSTOM_COACHMARK -> ModeCoachmarkView(
                activity,
                ModeCoachmarkView.Mode.CUSTOM_COACHMARK
            )
        }
    }
}
