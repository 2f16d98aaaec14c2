/*
 * Robolectric tests of CustomSnackbar in a plain AppCompatActivity. Each test shows the snackbar,
 * runs or advances the main queue, and then finds the inflated views by their IdRes ids to check
 * visibility, text, background colour or orientation. Variants switch the icon, the close button
 * and the container colour. The listener receives action and close taps, dismissing removes the
 * views, and a long message changes the layout's orientation.
 */
package app.snackbar

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.adobe.aero.Hosts
import com.adobe.aero.R
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import toast.IdRes

@RunWith(RobolectricTestRunner::class)
// Real text measuring, so a long message takes several lines.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomSnackbarTest {
    /**
     * Each test gets a fresh activity. Its content view, root, is the parent that the snackbar
     * attaches to.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * Reads the container's colour. This throws ClassCastException if the background is not a
     * ColorDrawable.
     */
    private fun background() = (view<LinearLayout>(IdRes.container).background as ColorDrawable).color

    @Test
    fun variantsSetIconCloseButtonAndStyle() {
        val snackbar = CustomSnackbar(root, activity, "Saved")
        // Shown with a duration of 3000. The show is posted, so the queue must run before the
        // views exist.
        snackbar.show(3000)
        Hosts.idle()
        assertEquals("Saved", view<TextView>(IdRes.message).text.toString())
        // The default variant shows no icon and uses the neutral colour.
        assertEquals(View.GONE, view<ImageView>(IdRes.icon).visibility)
        assertEquals(activity.getColor(R.color.snackbar_neutral), background())

        // Switching the variant applies at once, with no queue run: NEGATIVE shows the icon and
        // the close button.
        snackbar.setVariant(SnackbarVariant.NEGATIVE)
        assertEquals(View.VISIBLE, view<ImageView>(IdRes.icon).visibility)
        assertEquals(View.VISIBLE, view<View>(IdRes.closeButton).visibility)
        assertEquals(activity.getColor(R.color.snackbar_negative), background())
        snackbar.setVariant(SnackbarVariant.INFO)
        assertEquals(activity.getColor(R.color.snackbar_info), background())
    }

    @Test
    fun actionAndCloseReachTheListenerAndDismissRemovesIt() {
        val snackbar = CustomSnackbar(root, activity, "Deleted")
        val events = mutableListOf<String>()
        snackbar.setListener(object : SnackbarListener {
            override fun onAction() { events += "action" }
            override fun onClose() { events += "close" }
        })
        snackbar.show(3000)
        Hosts.idle()
        // The action button stays hidden until setActionHidden(false).
        assertEquals(View.GONE, view<View>(IdRes.actionButton).visibility)
        snackbar.setActionHidden(false)
        snackbar.setActionText("Undo")
        val action = view<TextView>(IdRes.actionButton)
        assertEquals(View.VISIBLE, action.visibility)
        assertEquals("Undo", action.text.toString())
        // The clicks go action first, then close, and the listener records them in that order.
        action.performClick()
        view<View>(IdRes.closeButton).performClick()
        assertEquals(listOf("action", "close"), events)

        snackbar.dismiss()
        // One second is enough for the dismissal to finish and for the snackbar's views to leave
        // the activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(activity.findViewById(IdRes.message))
    }

    @Test
    fun aMessageLongerThanOneLineSwitchesToTheMultilineLayout() {
        // Repeating the sentence eight times makes the message span several lines, and 100 ms of
        // idling lets the snackbar measure it.
        CustomSnackbar(root, activity, "This message is far too long to fit on one line. ".repeat(8)).show(3000)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(LinearLayout.VERTICAL, view<LinearLayout>(IdRes.container).orientation)
    }
}
