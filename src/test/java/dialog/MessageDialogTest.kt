/*
 * Tests MessageDialog, a dialog fragment shown under the tag "tag", whose clicks and cancels reach
 * a listener registered with setResultListener as a result bundle, the button type and a cancelled
 * flag, collected in results. showChoice builds a three-button dialog whose bundle extras come
 * from put. views walks the view tree parent first, so texts and click see the labels in layout
 * order.
 */
package dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.adobe.aero.Hosts
import com.adobe.aero.R
import dialog.MessageDialog.ButtonType
import dialog.MessageDialog.ClickAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageDialogTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val results = mutableListOf<Triple<Bundle, ButtonType?, Boolean>>()

    private fun listen(activity: AppCompatActivity) =
        MessageDialog.setResultListener("tag", activity, activity.supportFragmentManager) { bundle, which, cancelled ->
            results += Triple(bundle, which, cancelled)
        }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun shown(activity: AppCompatActivity) = activity.supportFragmentManager.findFragmentByTag("tag") as MessageDialog?

    private fun texts(dialog: MessageDialog) = views(dialog.requireView()).filterIsInstance<TextView>()
        .filter { it !is EditText }.map { it.text.toString() }

    private fun click(dialog: MessageDialog, text: String) {
        // single fails unless exactly one Button shows that text; Hosts.idle then runs the queued
        // work the click starts before the checks.
        views(dialog.requireView()).filterIsInstance<Button>().single { it.text == text }.performClick()
        Hosts.idle()
    }

    private fun showChoice(activity: AppCompatActivity) {
        MessageDialogBuilder(activity)
            .setType(R.style.Spectrum_Dialog_Error)
            .setTitle("Title")
            .setContentRes(R.string.viewer_branch_error_dialog_content)
            .setButton(ButtonType.PRIMARY, "Yes", ClickAction.DISMISS)
            .setButton(ButtonType.SECONDARY, "Stay", ClickAction.NONE)
            .setButtonRes(ButtonType.TERTIARY, R.string.viewer_permission_explanation_dialog_ok, ClickAction.FINISH)
            .put("pointer", 7L)
            .put("extra", Bundle().apply { putString("k", "v") })
            .put("dropped", "a string")
            .build()
            .show(activity.supportFragmentManager, "tag")
        Hosts.idle()
    }

    @Test
    fun buttonsRunTheirActionAndReportUnderTheTag() {
        val activity = controller.get()
        listen(activity)
        showChoice(activity)
        val dialog = shown(activity)!!
        // Layout order puts the buttons tertiary, secondary, primary: OK is the tertiary string
        // resource, then Stay, then Yes.
        assertEquals(
            listOf("Title", activity.getString(R.string.viewer_branch_error_dialog_content), "OK", "Stay", "Yes"),
            texts(dialog)
        )

        click(dialog, "Stay")
        assertEquals(ButtonType.SECONDARY, results.single().second)
        // ClickAction.NONE still reports the button but keeps the dialog added.
        assertTrue(shown(activity)!!.isAdded)

        click(dialog, "Yes")
        val (bundle, which, cancelled) = results.last()
        assertEquals(ButtonType.PRIMARY, which)
        assertEquals(false, cancelled)
        assertEquals(7L, bundle.getLong("pointer"))
        assertEquals("v", (bundle.get("extra") as Bundle).getString("k"))
        // The Long and Bundle extras come back in the result; the String one does not.
        assertTrue(!bundle.containsKey("dropped"))
        assertNull(shown(activity))
    }

    @Test
    fun finishButtonFinishesTheActivity() {
        val activity = controller.get()
        showChoice(activity)
        click(shown(activity)!!, "OK")
        // No listener is registered here; FINISH finishes the activity regardless.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun editTextValueAndCancelAreReported() {
        val activity = controller.get()
        listen(activity)
        // The custom layout's field with this id supplies the text reported under
        // result_edit_text.
        val dialog = MessageDialog.create(null, R.layout.relative_layout, R.id.primaryField).apply {
            setPrimaryText("Send")
            setButtonAction(ButtonType.PRIMARY, ClickAction.DISMISS)
        }
        dialog.show(activity.supportFragmentManager, "tag")
        Hosts.idle()
        dialog.requireView().findViewById<EditText>(R.id.primaryField).setText("hello")
        click(dialog, "Send")
        assertEquals("hello", results.single().first.getString("result_edit_text"))

        MessageDialogBuilder(activity).setCancellable(true).build().show(activity.supportFragmentManager, "tag")
        Hosts.idle()
        shown(activity)!!.dialog!!.cancel()
        Hosts.idle()
        // results.last, since the Send result is still in the list; a cancel reports no button
        // type and cancelled true.
        val (_, which, cancelled) = results.last()
        assertNull(which)
        assertTrue(cancelled)
    }

    @Test
    fun stateIsKeptAcrossRecreation() {
        showChoice(controller.get())
        // The listener is registered only after recreate, on the new activity, yet it gets the
        // restored dialog's only result with the pointer extra kept.
        controller.recreate()
        val activity = controller.get()
        listen(activity)
        val restored = shown(activity)!!
        assertEquals(listOf("Title", activity.getString(R.string.viewer_branch_error_dialog_content), "OK", "Stay", "Yes"), texts(restored))
        click(restored, "Yes")
        assertEquals(ButtonType.PRIMARY, results.single().second)
        assertEquals(7L, results.single().first.getLong("pointer"))
        assertNull(shown(activity))
    }
}
