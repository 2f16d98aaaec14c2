/*
 * Checks how the viewer screen reacts to the engine's controller calls. Load states switch the
 * toolbar, the app bar colour and the options menu, and menu items start share, report and restart
 * actions. Overlay messages show coachmarks, and error dialogs that have no layout of their own
 * fall back to a placeholder. Each test starts from LOADING_BODY with a surface anchor, opens a
 * link carrying a title and document id, drives state through LoadExperienceViewController or
 * Engine.call, and then runs Hosts.idle so that posted UI work completes.
 */
package com.adobe.aero.viewer

import aero.ui.LoadState
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.adobe.aero.Engine
import com.adobe.aero.EngineCalls
import com.adobe.aero.Hosts
import com.adobe.aero.R
import com.adobe.aero.common.coachmarks.Coachmark
import com.adobe.aero.common.coachmarks.CoachmarkHandler
import com.adobe.aero.common.coachmarks.ModeCoachmarkView
import com.adobe.aero.viewer.abuse.ReportAbuseActivity
import com.adobe.aero.viewer.jni.LoadExperienceViewController
import com.adobe.aero.viewer.jni.OverlayMessageController
import com.adobe.aero.viewer.jni.PreviewViewController
import com.adobe.aero.viewer.jni.ViewExperienceRouter
import com.google.android.material.appbar.AppBarLayout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ViewerScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val link = "https://links.example/x?\$og_title=T&aero_cp_url=https://h/a/b/doc123"
    private lateinit var controller: ActivityController<AeroViewerActivity>
    private lateinit var activity: AeroViewerActivity

    @Before
    fun openAnExperience() {
        // The controllers are process-wide, as in the app: start each test from a loading scene.
        LoadExperienceViewController.setState(LoadState.LOADING_BODY)
        // The anchor type decides whether reset-anchor shows, so it is set here to keep an image
        // anchor from an earlier test from carrying over.
        Engine.call(PreviewViewController::class.java, "setIsSurfaceAnchor")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, AeroViewerActivity::class.java)
        controller = Robolectric.buildActivity(AeroViewerActivity::class.java, intent).setup()
        activity = controller.get()
        Hosts.idle()
    }

    private fun toolbar() = activity.findViewById<Toolbar>(R.id.toolbar)
    /**
     * The cast assumes the app bar background is a plain colour drawable.
     */
    private fun appBarColor() = (activity.findViewById<AppBarLayout>(R.id.appBar).background as ColorDrawable).color
    /**
     * A new menu is built on each call, so it reflects the state at the moment of building.
     */
    private fun menu() = MenuBuilder(activity).also { activity.onCreateOptionsMenu(it) }
    /**
     * Only direct children of contentLayout that are ModeCoachmarkView count, read through their
     * coachmark_text view.
     */
    private fun coachmarkTexts() = activity.findViewById<ViewGroup>(R.id.contentLayout).let { layout ->
        (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<ModeCoachmarkView>()
            .map { it.findViewById<TextView>(R.id.coachmark_text).text.toString() }
    }

    // Activities are destroyed after each test, as the system would, so none keeps observing.
    @After
    fun destroyTheActivity() {
        // After the failed experience-sheet transaction the fragment manager fails again here.
        runCatching { controller.pause().stop().destroy() }
    }

    @Test
    fun loadStatesDriveTheToolbarAndMenu() {
        // In LOADING_BODY the action bar is hidden and the menu has no items.
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(0, menu().size())

        LoadExperienceViewController.setState(LoadState.ANCHOR_FIND)
        Hosts.idle()
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals(app.getString(R.string.viewer_status_indicator_anchor_placement_title), activity.supportActionBar!!.title)
        assertEquals(app.getColor(R.color.scene_setup_toolbar_background_color), appBarColor())
        assertEquals(app.getColor(R.color.scene_setup_toolbar_foreground_color), toolbar().titleTextColor())

        // Clicking the image view during ANCHOR_FIND places the scene. The state moves to
        // SCENE_PLACED, the controls hide, the title clears and the app bar takes the scene
        // colour.
        activity.findViewById<View>(R.id.image).performClick()
        Hosts.idle()
        assertEquals(LoadState.SCENE_PLACED, LoadExperienceViewController.state.value)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.controlsLayout).visibility)
        assertNull(activity.supportActionBar!!.title)
        assertEquals(app.getColor(R.color.scene_toolbar_background_color), appBarColor())
        val menu = menu()
        // Five items exist in SCENE_PLACED: open-in-camera stays hidden and reset-anchor shows
        // while the anchor is a surface.
        assertEquals(5, menu.size())
        assertFalse(menu.findItem(R.id.button_open_in_camera_item).isVisible)
        assertTrue(menu.findItem(R.id.button_reset_anchor_item).isVisible)

        // Switching to an image anchor hides reset-anchor in a rebuilt menu, with no idle needed.
        Engine.call(PreviewViewController::class.java, "setIsImageAnchor")
        assertFalse(menu().findItem(R.id.button_reset_anchor_item).isVisible)

        // showLoadingBody returns the screen to loading, which hides the action bar again.
        LoadExperienceViewController.showLoadingBody()
        Hosts.idle()
        assertFalse(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun closingWhileFindingTheAnchorGoesBackToLoading() {
        LoadExperienceViewController.setState(LoadState.ANCHOR_FIND)
        Hosts.idle()
        assertTrue(activity.supportActionBar!!.isShowing)
        // The close button is the toolbar's first ImageButton child, and the toolbar hides
        // straight after the click, before any idle.
        toolbar().let { bar -> (0 until bar.childCount).map(bar::getChildAt).first { it is ImageButton } }.performClick()
        // The screen goes back to the loading view: the toolbar hides.
        assertFalse(activity.supportActionBar!!.isShowing)
        // The experience sheet's container is one of the hidden resource ids: this build has no
        // such view, so the fragment transaction fails when it runs.
        assertThrows(IllegalArgumentException::class.java) { Hosts.idle() }
    }

    @Test
    fun menuActionsShareReportResetAndRestart() {
        // showViewerViewController hands over five pointers, 1 to 5. Across all four menu actions
        // only two callFunc calls are expected, pointer 4 then pointer 3, both run on the UI
        // thread.
        EngineCalls().use { engine ->
            Engine.call(ViewExperienceRouter::class.java, "showViewerViewController", 1L, 2L, 3L, 4L, 5L)
            LoadExperienceViewController.setState(LoadState.SCENE_PLACED)
            Hosts.idle()
            val menu = menu()

            // Share starts a chooser wrapping a send intent whose text is the title, a newline,
            // then the link.
            activity.onOptionsItemSelected(menu.findItem(R.id.button_share_item))
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("T\n$link", send.getStringExtra(Intent.EXTRA_TEXT))

            // Report abuse opens ReportAbuseActivity with the experience's document id and its
            // link.
            activity.onOptionsItemSelected(menu.findItem(R.id.button_report_abuse_item))
            val report = shadowOf(activity).nextStartedActivity
            assertEquals(ReportAbuseActivity::class.java.name, report.component!!.className)
            assertEquals("doc123", report.getStringExtra("document_id"))
            assertEquals(link, report.getStringExtra("document_url"))

            // Reset anchor sends the state back to ANCHOR_FIND synchronously.
            activity.onOptionsItemSelected(menu.findItem(R.id.button_reset_anchor_item))
            assertEquals(LoadState.ANCHOR_FIND, LoadExperienceViewController.state.value)
            activity.onOptionsItemSelected(menu.findItem(R.id.button_restart_item))
            assertEquals(
                listOf("callFunc(4, runOnUi=true)", "callFunc(3, runOnUi=true)"),
                engine.calls().filter { it.startsWith("callFunc") }
            )
        }
    }

    @Test
    fun engineMessagesShowOneCoachmarkAndStatesDismissIt() {
        // Each new message replaces the shown coachmark, so only one shows at a time.
        OverlayMessageController.showMessage("Move closer")
        Hosts.idle()
        assertEquals(listOf("Move closer"), coachmarkTexts())

        // A leading @ is dropped from the message text, while an @ elsewhere stays, as the third
        // message shows.
        OverlayMessageController.showMessageWithDuration("@Look up", 2f)
        Hosts.idle()
        assertEquals(listOf("Look up"), coachmarkTexts())

        OverlayMessageController.showMessage("Tap a@b")
        Hosts.idle()
        assertEquals(listOf("Tap a@b"), coachmarkTexts())

        // Reaching SCENE_PLACED removes the shown coachmark.
        LoadExperienceViewController.setState(LoadState.SCENE_PLACED)
        Hosts.idle()
        assertEquals(emptyList<String>(), coachmarkTexts())

        // Dismissing one coachmark leaves the others showing.
        val layout = activity.findViewById<ViewGroup>(R.id.contentLayout)
        // Two coachmarks of different kinds are added by hand so that dismissing one kind can be
        // told apart.
        val found = ModeCoachmarkView(activity, ModeCoachmarkView.Mode.SURFACE_FOUND).also(layout::addView)
        val pan = ModeCoachmarkView(activity, ModeCoachmarkView.Mode.SCENE_SETUP_PAN).also(layout::addView)
        CoachmarkHandler.dismiss(Coachmark.SURFACE_FOUND)
        assertNull(found.parent)
        assertSame(layout, pan.parent)
        // Showing another one takes every shown one away.
        layout.addView(found)
        CoachmarkHandler.show(Coachmark.CUSTOM_COACHMARK, activity)
        assertNull(found.parent)
        assertNull(pan.parent)
    }

    @Test
    fun errorDialogsWithoutTheirOwnScreenShowAPlaceholderDialog() {
        // The incompatible error has no layout of its own, so its dialog shows a generic title,
        // the dialog's tag and a Dismiss button. Their texts are collected in view-tree order.
        LoadExperienceViewController.showIncompatibleErrorDialog()
        Hosts.idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("INCOMPATIBLE_ERROR_DIALOG") as DialogFragment
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is TextView) texts += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(dialog.requireView())
        assertEquals(listOf("Missing Dialog Implementation", "INCOMPATIBLE_ERROR_DIALOG", "Dismiss"), texts)
    }

    /**
     * Toolbar keeps its title view private, so reflection reads mTitleTextView; this needs a title
     * to have been set, so that the view exists.
     */
    private fun Toolbar.titleTextColor(): Int {
        val field = Toolbar::class.java.getDeclaredField("mTitleTextView").apply { isAccessible = true }
        return (field.get(this) as TextView).currentTextColor
    }
}
