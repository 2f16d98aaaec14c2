/*
 * Bundles the arguments of CoachmarkHandler.show into one value, so a caller can build it once and
 * pass it to show(configuration). That method waits through showAfterDelay when delayMillis is
 * positive. The Builder starts from the same defaults as the handler's parameters: no parent or
 * target, override and dismiss-on-touch on, and autoDismissDelay -1. equals and hashCode compare
 * all ten fields.
 */
package com.adobe.aero.common.coachmarks

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * delayMillis and dismissOnTouch are var and can change after build; because equals and hashCode
 * read them, changing one changes the hash of a config already held in a hashed collection.
 */
class CoachmarkConfig(
    val coachmark: Coachmark,
    val parentActivity: Activity,
    val parentView: ViewGroup?,
    val targetView: View?,
    val clickListener: View.OnClickListener?,
    val coachmarkHelper: CoachmarkView.CoachmarkHelper?,
    val overridePrevious: Boolean,
    var delayMillis: Long,
    var dismissOnTouch: Boolean,
    val autoDismissDelay: Long
) {

    /**
     * Only the parent view, helper, dismiss-on-touch and auto-dismiss delay have setters, so a
     * built config keeps a null target view, a null click listener and overridePrevious true;
     * delayMillis can only be set afterwards on the built config.
     */
    class Builder(private val coachmark: Coachmark, private val parentActivity: Activity) {
        private var parentView: ViewGroup? = null
        private var targetView: View? = null
        private var clickListener: View.OnClickListener? = null
        private var coachmarkHelper: CoachmarkView.CoachmarkHelper? = null
        /**
         * 0 means show at once, because show(configuration) only waits when the value is above 0.
         */
        private var delayMillis: Long = 0L
        private var overridePrevious: Boolean = true
        private var dismissOnTouch: Boolean = true
        /**
         * -1 turns auto-dismiss off, since the handler schedules it only when the value is >= 0.
         */
        private var autoDismissDelay: Long = -1L

        fun setAutoDismissDelay(autoDismissDelay: Long): Builder {
            this.autoDismissDelay = autoDismissDelay
            return this
        }

        /**
         * Each call creates a new config from the builder's current state, so one builder can
         * produce several configs.
         */
        fun build(): CoachmarkConfig {
            return CoachmarkConfig(
                coachmark = coachmark,
                parentActivity = parentActivity,
                parentView = parentView,
                targetView = targetView,
                clickListener = clickListener,
                coachmarkHelper = coachmarkHelper,
                overridePrevious = overridePrevious,
                delayMillis = delayMillis,
                dismissOnTouch = dismissOnTouch,
                autoDismissDelay = autoDismissDelay
            )
        }

        fun setCoachmarkHelper(coachmarkHelper: CoachmarkView.CoachmarkHelper?): Builder {
            this.coachmarkHelper = coachmarkHelper
            return this
        }

        fun setDismissOnTouch(dismissOnTouch: Boolean): Builder {
            this.dismissOnTouch = dismissOnTouch
            return this
        }

        fun setParentView(parentView: ViewGroup): Builder {
            this.parentView = parentView
            return this
        }
    }

    /**
     * Two configs are equal only when all ten fields match; views, listeners and the activity are
     * compared with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoachmarkConfig) return false

        if (coachmark != other.coachmark) return false
        if (parentActivity != other.parentActivity) return false
        if (parentView != other.parentView) return false
        if (targetView != other.targetView) return false
        if (clickListener != other.clickListener) return false
        if (coachmarkHelper != other.coachmarkHelper) return false
        if (overridePrevious != other.overridePrevious) return false
        if (delayMillis != other.delayMillis) return false
        if (dismissOnTouch != other.dismissOnTouch) return false
        if (autoDismissDelay != other.autoDismissDelay) return false

        return true
    }

    /**
     * Folds the same ten fields with the usual 31 multiplier, so equal configs hash alike; null
     * references add 0 and booleans add 1 or 0.
     */
    override fun hashCode(): Int {
        var result = coachmark.hashCode()
        result = 31 * result + parentActivity.hashCode()
        result = 31 * result + (parentView?.hashCode() ?: 0)
        result = 31 * result + (targetView?.hashCode() ?: 0)
        result = 31 * result + (clickListener?.hashCode() ?: 0)
        result = 31 * result + (coachmarkHelper?.hashCode() ?: 0)
        result = 31 * result + (if (overridePrevious) 1 else 0)
        result = 31 * result + delayMillis.hashCode()
        result = 31 * result + (if (dismissOnTouch) 1 else 0)
        result = 31 * result + autoDismissDelay.hashCode()
        return result
    }

    /**
     * Lists all ten fields for logging, with the activity, views and listeners shown through their
     * own toString.
     */
    override fun toString(): String {
        return "CoachmarkConfig(coachmark=$coachmark, parentActivity=$parentActivity, parentView=$parentView, " +
            "targetView=$targetView, clickListener=$clickListener, coachmarkHelper=$coachmarkHelper, " +
            "overridePrevious=$overridePrevious, delayMillis=$delayMillis, dismissOnTouch=$dismissOnTouch, " +
            "autoDismissDelay=$autoDismissDelay)"
    }
}
