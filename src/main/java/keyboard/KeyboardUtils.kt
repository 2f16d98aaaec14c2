/*
 * Hides the soft keyboard through InputMethodManager. It uses the focused view's window token, or
 * the decor view's when nothing has focus.
 */
package keyboard

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /** Hides the soft keyboard of the activity's window. */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
