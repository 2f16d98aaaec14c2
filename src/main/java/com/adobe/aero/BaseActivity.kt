/*
 * Serves as the base for the app's activities: it pins light mode and the no-action-bar theme,
 * tracks whether the activity is paused, and sends the app-foreground launch event at most once
 * per visit to the foreground. Names of one-time actions are kept in a list that is written to the
 * instance state and read back in onCreate, so a recreated activity does not resend.
 * onSaveInstanceState drops the foreground entry unless the activity is only changing
 * configuration, which lets the next onStart send it again.
 */
package com.adobe.aero

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsControllerCompat
import app.location.ViewUtils
import com.adobe.aero.viewerlib.analytics.AnalyticsServiceAndroid
import com.adobe.aero.viewerlib.analytics.EventType
import com.adobe.aero.viewerlib.analytics.SubCategoryType
import com.adobe.aero.viewerlib.analytics.SubEventType
import com.adobe.aero.viewerlib.analytics.WorkflowType
import com.google.android.material.appbar.AppBarLayout
import timber.log.Timber

abstract class BaseActivity :
    AppCompatActivity() {

    /**
     * Starts true and turns false only in onResume, or when a subclass calls setPaused.
     */
    private var isPaused = true

    /**
     * Each name appears at most once, because performOneTimeAction adds a name only after checking
     * that the list does not already contain it.
     */
    private val oneTimeActionsPerformed = ArrayList<String>()

    protected fun isPaused(): Boolean {
        return this.isPaused
    }

    /**
     * Registered in a property initializer so that registration happens before the activity
     * reaches STARTED, as registerForActivityResult requires.
     */
    protected val emptyLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Do nothing
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode and theme are set before super.onCreate so they are already in place when the
        // activity's views are created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setTheme(R.style.Theme_Aero_NoActionBar)
        super.onCreate(savedInstanceState)

        // Restore state.
        if (savedInstanceState != null) {
            val actionsPerformed =
                savedInstanceState.getStringArrayList(EXTRA_ONE_TIME_ACTIONS_PERFORMED)
            if (actionsPerformed != null) {
                oneTimeActionsPerformed.addAll(actionsPerformed)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        this.isPaused = true
    }

    override fun onResume() {
        super.onResume()
        this.isPaused = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // For example, rotating the screen keeps the entry and nothing is resent, while leaving
        // the app removes it so that returning sends APP_FOREGROUND again.
        if (!isChangingConfigurations) {
            // Unless this is a configuration change, allow the event to be sent again the next
            // time the app comes to the foreground.
            clearOneTimeAction(SubEventType.APP_FOREGROUND.name)
        }

        // Save state.
        outState.putStringArrayList(EXTRA_ONE_TIME_ACTIONS_PERFORMED, oneTimeActionsPerformed)
    }

    override fun onStart() {
        super.onStart()

        performOneTimeAction(SubEventType.APP_FOREGROUND.name) {
            AnalyticsServiceAndroid.sendEvent(
                EventType.LAUNCH,
                WorkflowType.LAUNCH,
                SubCategoryType.DIRECT,
                SubEventType.APP_FOREGROUND
            )
        }
    }

    /**
     * Records the name before running the action, so a second call with the same name only logs
     * and does nothing else.
     */
    private fun performOneTimeAction(actionName: String, action: () -> Unit) {
        if (!oneTimeActionsPerformed.contains(actionName)) {
            this.oneTimeActionsPerformed.add(actionName)
            Timber.d("Performing one-time action: $actionName")
            action()
        } else {
            Timber.d("Already performed one-time action: $actionName")
        }
    }

    private fun clearOneTimeAction(actionName: String) {
        this.oneTimeActionsPerformed.remove(actionName)
    }

    protected fun setPaused(isPaused: Boolean) {
        this.isPaused = isPaused
    }

    fun setToolbarColorBlackOnWhite(appBarLayout: AppBarLayout, toolbar: Toolbar) {
        ViewUtils.applyToolbarColors(
            this,
            appBarLayout,
            toolbar,
            R.color.scene_toolbar_background_color,
            R.color.scene_toolbar_foreground_color
        )
        // Light status bars give dark icons, which suit the white toolbar background.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
    }

    protected fun setToolbarColorWhiteOnBlue(appBarLayout: AppBarLayout, toolbar: Toolbar) {
        ViewUtils.applyToolbarColors(
            this,
            appBarLayout,
            toolbar,
            R.color.scene_setup_toolbar_background_color,
            R.color.scene_setup_toolbar_foreground_color
        )
        // Turned off so the status bar icons are light against the blue toolbar.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
    }

    companion object {
        private const val EXTRA_ONE_TIME_ACTIONS_PERFORMED = "one_time_actions_performed"
    }
}
