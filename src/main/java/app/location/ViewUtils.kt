/*
 * Groups view helpers for dp-to-pixel conversion, window geometry, HTML text with clickable links,
 * and toolbar tinting. setTextWithLinks fills a string resource with the given URLs and parses the
 * result as HTML. It then lays a NoUnderlineSpan over each link, so links stay clickable through
 * LinkMovementMethod but are drawn without an underline.
 */
package app.location

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.android.material.appbar.AppBarLayout

@Suppress("unused")
object ViewUtils {

    fun dpToPx(dp: Int, context: Context?): Int {
        // Without a context the density falls back to 1, so dp equals px. The product is
        // truncated: 3 dp at density 2.625 gives 7 px, not 8.
        val density = context?.resources?.displayMetrics?.density ?: 1.0f
        return (dp * density).toInt()
    }

    /**
     * Returns the view's position within its window and its size as a Rect object.
     */
    fun getViewRect(view: View): Rect {
        // Get the view's (X, Y) position relative to its window's top left.
        val xy = IntArray(2)
        view.getLocationInWindow(xy)
        // Right and bottom are exclusive edges, so a 100x40 view at (10, 20) gives Rect(10, 20,
        // 110, 60).
        return Rect(xy[0], xy[1], xy[0] + view.width, xy[1] + view.height)
    }

    fun setTextWithLinks(resources: Resources, textView: TextView, paragraphRes: Int, vararg urls: String) {
        // The URLs fill the resource's format arguments before the HTML is parsed.
        resources.getString(paragraphRes, *urls).also {
            val spanned = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT)
            val spannable = SpannableString.valueOf(spanned)
            spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach {
                // Each span covers exactly one link's range. The URLSpan itself is kept, so the
                // text stays clickable.
                spannable.setSpan(
                    NoUnderlineSpan(),
                    spannable.getSpanStart(it),
                    spannable.getSpanEnd(it),
                    0
                )
            }
            textView.text = spannable
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun applyToolbarColors(
        context: Context,
        appBarLayout: AppBarLayout,
        toolbar: Toolbar,
        backgroundColorId: Int,
        textColorId: Int
    ) {
        // Both ids are color resources, resolved through the given context.
        appBarLayout.setBackgroundColor(ContextCompat.getColor(context, backgroundColorId))
        val textColor = ContextCompat.getColor(context, textColorId)
        val filter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
        // SRC_ATOP keeps the icon's shape and alpha but replaces its color. Without a navigation
        // icon, only the title is recolored.
        toolbar.navigationIcon?.colorFilter = filter
        toolbar.setTitleTextColor(textColor)
    }

    private class NoUnderlineSpan : UnderlineSpan() {
        override fun updateDrawState(tp: TextPaint) {
            tp.isUnderlineText = false
        }
    }

}
