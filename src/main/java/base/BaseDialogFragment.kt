/*
 * A dialog whose whole view is built in code from values stored through setters beforehand.
 * onCreateView wraps the context in the type's style, then stacks the title, the content text, a
 * frame for custom content and a row of buttons. onViewCreated then puts the custom view into that
 * frame. Setters only change fields, so they take effect only when called before the view is
 * created.
 */
package base

import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * Dialog with a title, a content text, optional custom content and up to three buttons. The
 * type is a style applied to the dialog's views (for example error or information colours).
 */
open class BaseDialogFragment(cancelable: Boolean) : AppCompatDialogFragment() {
    /**
     * A style resource id; 0 means no style, and the plain context is used.
     */
    private var typeRes = 0
    private var titleText: String? = null
    private var contentText: String? = null
    private var primaryButtonText: String? = null
    private var secondaryButtonText: String? = null
    private var tertiaryButtonText: String? = null
    /**
     * A button without a listener is still shown but gets no click listener.
     */
    private var primaryClickListener: ((View) -> Unit)? = null
    private var secondaryClickListener: ((View) -> Unit)? = null
    private var tertiaryClickListener: ((View) -> Unit)? = null
    private var customContent: View? = null
    /**
     * Created in onCreateView and filled in onViewCreated, which runs after it.
     */
    private var customContainer: FrameLayout? = null

    val type: Int get() = typeRes
    val title: String? get() = titleText
    val content: String? get() = contentText
    val primaryText: String? get() = primaryButtonText
    val secondaryText: String? get() = secondaryButtonText
    val tertiaryText: String? get() = tertiaryButtonText

    /**
     * Applied once here; a later change to isCancelable still overrides it.
     */
    init {
        isCancelable = cancelable
    }

    fun setType(type: Int) {
        typeRes = type
    }

    fun setTitle(title: String?) {
        titleText = title
    }

    fun setContent(content: String?) {
        contentText = content
    }

    fun setPrimaryText(text: String?) {
        primaryButtonText = text
    }

    fun setSecondaryText(text: String?) {
        secondaryButtonText = text
    }

    fun setTertiaryText(text: String?) {
        tertiaryButtonText = text
    }

    /**
     * Listeners are bound when the buttons are built, so a listener set after onCreateView never
     * reaches its button.
     */
    fun setPrimaryClickListener(listener: (View) -> Unit) {
        primaryClickListener = listener
    }

    fun setSecondaryClickListener(listener: (View) -> Unit) {
        secondaryClickListener = listener
    }

    fun setTertiaryClickListener(listener: (View) -> Unit) {
        tertiaryClickListener = listener
    }

    /** Content shown between the texts and the buttons; attached in onViewCreated. */
    fun setCustomContent(view: View) {
        customContent = view
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every child view is built from this context, so the type's style reaches all of them.
        val context: Context =
            if (typeRes != 0) ContextThemeWrapper(requireContext(), typeRes) else requireContext()
        // 24 dp in pixels: at density 2.0 this is 48 px, and the bottom padding is half of that,
        // 24 px.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding / 2)
        }
        // A null title or content adds no view. A blank string still adds an empty one.
        titleText?.let { root.addView(TextView(context).apply { textSize = 20f; text = it }) }
        contentText?.let { root.addView(TextView(context).apply { text = it }) }
        // The frame is always added, even when there is no custom content.
        customContainer = FrameLayout(context).also { root.addView(it) }
        val buttons = LinearLayout(context)
        // The row is horizontal, so the buttons appear tertiary, secondary, then primary at the
        // end.
        addButton(buttons, tertiaryButtonText, tertiaryClickListener)
        addButton(buttons, secondaryButtonText, secondaryClickListener)
        addButton(buttons, primaryButtonText, primaryClickListener)
        root.addView(buttons)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a view with no parent is added, because adding a view that already has a parent
        // throws. A view left in an earlier dialog view is skipped.
        customContent?.takeIf { it.parent == null }?.let { customContainer?.addView(it) }
    }

    private fun addButton(buttons: LinearLayout, text: String?, listener: ((View) -> Unit)?) {
        // A null text means no button at all.
        text ?: return
        buttons.addView(Button(buttons.context).apply {
            this.text = text
            listener?.let { setOnClickListener(it) }
        })
    }
}
