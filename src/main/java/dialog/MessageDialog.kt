/*
 * Shows a dialog with up to three buttons, each of which runs a ClickAction and then reports the
 * press back through the fragment result API under the fragment's tag. Callers configure it
 * through create and setButtonAction, and they register setResultListener with the same tag to
 * receive a Bundle holding the button name, the custom values and any non-blank edit text.
 * onSaveInstanceState writes the button texts, click actions, custom values, content layout and
 * edit text id, and onCreateView reads them back before the base view is built, so a recreated
 * dialog gets its click listeners again.
 */
package dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.LifecycleOwner
import base.BaseDialogFragment
import timber.log.Timber

class MessageDialog : BaseDialogFragment(cancelable = false) {
    enum class ButtonType {
        PRIMARY,
        SECONDARY,
        TERTIARY;

        /**
         * These are the Bundle keys used to save and restore each button; PRIMARY, for example,
         * yields "primary_button_text" and "primary_button_click_action".
         */
        val textKey = "${name.lowercase()}_button_text"
        val clickActionKey = "${name.lowercase()}_button_click_action"
    }

    enum class ClickAction {
        DISMISS,
        FINISH,
        NONE
    }

    /**
     * Records each button's action so that saveButton can persist it, because the listener lambdas
     * themselves cannot go into a Bundle.
     */
    private val clickActions = mutableMapOf<ButtonType, ClickAction>()
    private var contentLayoutRes: Int? = null
    private var editTextId: Int? = null
    /**
     * Copied into every button result and into saved state, but only Parcelable and Long values
     * are written to a Bundle; other types are logged and skipped.
     */
    private val customValues = mutableMapOf<String, Any>()

    init {
        isCancelable = false
    }

    /**
     * The action runs first and the result is posted afterwards, so FINISH dismisses the dialog
     * and finishes the activity before setFragmentResult is called.
     */
    private fun createClickListener(button: ButtonType, action: ClickAction): (view: View) -> Unit {
        return {
            when (action) {
                ClickAction.FINISH -> {
                    dismiss()
                    requireActivity().finish()
                }
                ClickAction.DISMISS -> {
                    dismiss()
                }
                else -> {
                    // do nothing
                }
            }

            // Without a tag no result is delivered, since the tag is the request key the listener
            // in setResultListener is registered under.
            tag?.let { tag ->
                // Container for passing arguments back out to the caller
                val callbackArgs = bundleOf("result_button_name" to button.name).apply {
                    // Gives the caller back whatever values were put on the builder, with the same
                    // keys and the same type limits as saveState.
                    customValues.forEach { (key, value) ->
                        when (value) {
                            is Parcelable -> putParcelable(key, value)
                            is Long -> putLong(key, value)
                            else -> Timber.i("Unhandled type $value")
                        }
                    }

                    // The text is read from the live dialog when the button is clicked; a null or
                    // blank value leaves out "result_edit_text" entirely.
                    editTextId?.let { editTextId ->
                        val editValue = dialog?.findViewById<EditText>(editTextId)?.text
                        if (!editValue.isNullOrBlank())
                            putString("result_edit_text", editValue.toString())
                    }
                }

                // Return the result with all of the various arguments
                setFragmentResult(tag, callbackArgs)
            }
        }
    }

    private fun restoreButton(savedInstanceState: Bundle, button: ButtonType) {
        val key = button.textKey
        // A missing key returns null, so the button's text is left untouched.
        savedInstanceState.getString(key, null)?.let { buttonText ->
            when (button) {
                ButtonType.PRIMARY -> setPrimaryText(buttonText)
                ButtonType.SECONDARY -> setSecondaryText(buttonText)
                ButtonType.TERTIARY -> setTertiaryText(buttonText)
            }
        }

        (savedInstanceState.getSerializable(button.clickActionKey) as? ClickAction)?.let { action ->
            setButtonAction(button, action)
        }
    }

    private fun restoreState(savedInstanceState: Bundle) {
        setType(savedInstanceState.getInt("type", type))
        isCancelable = savedInstanceState.getBoolean("cancellable", isCancelable)
        setContent(savedInstanceState.getString("content", null))
        setTitle(savedInstanceState.getString("title", null))
        // Only keys whose values were actually saved come back, because get returns null for the
        // types that saveState skipped.
        savedInstanceState.getStringArrayList("custom_keys")
            ?.forEach { key -> savedInstanceState.get(key)?.let { value -> customValues[key] = value } }

        // containsKey is checked because getInt would return 0 for a missing key, which would then
        // look like a real resource id.
        if (savedInstanceState.containsKey("content_layout_res"))
            contentLayoutRes = savedInstanceState.getInt("content_layout_res")
        if (savedInstanceState.containsKey("edit_text_id"))
            editTextId = savedInstanceState.getInt("edit_text_id")
    }

    private fun saveButton(outState: Bundle, button: ButtonType) {
        val key = button.textKey
        val buttonText = when (button) {
            ButtonType.PRIMARY -> primaryText
            ButtonType.SECONDARY -> secondaryText
            ButtonType.TERTIARY -> tertiaryText
        }
        outState.putString(key, buttonText)
        // This stores null when the button was never given an action; restoreButton treats that
        // case as absent.
        outState.putSerializable(button.clickActionKey, clickActions[button])
    }

    private fun saveState(outState: Bundle) {
        outState.putInt("type", type)
        outState.putBoolean("cancellable", isCancelable)
        outState.putString("content", content)
        outState.putString("title", title)
        outState.putStringArrayList("custom_keys", arrayListOf<String>().apply { addAll(customValues.keys) })
        customValues.forEach { (key, value) ->
            when (value) {
                is Parcelable -> outState.putParcelable(key, value)
                is Long -> outState.putLong(key, value)
                else -> Timber.i("Unhandled type $value")
            }
        }
        contentLayoutRes?.let {
            outState.putInt("content_layout_res", it)
        }
        editTextId?.let { editTextId ->
            outState.putInt("edit_text_id", editTextId)
            // Saves the current input under "edit_text", which onViewCreated puts back into the
            // field after recreation.
            val editValue = dialog?.findViewById<EditText>(editTextId)?.text
            if (!editValue.isNullOrBlank())
                outState.putString("edit_text", editValue.toString())
        }
    }

    /**
     * Both records the action for saving and installs the matching listener; the builder and
     * restoreButton each go through this method.
     */
    internal fun setButtonAction(button: ButtonType, clickAction: ClickAction) {
        clickActions[button] = clickAction
        val onClick = createClickListener(button, clickAction)
        when (button) {
            ButtonType.PRIMARY -> setPrimaryClickListener(onClick)
            ButtonType.SECONDARY -> setSecondaryClickListener(onClick)
            ButtonType.TERTIARY -> setTertiaryClickListener(onClick)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A cancel posts only "result_cancel", so setResultListener reports a null button and
        // cancelled as true.
        tag?.let { tag ->
            setFragmentResult(tag, Bundle().apply {
                putBoolean("result_cancel", true)
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before super so that the restored texts, type and listeners are in place before the
        // base class builds the view.
        savedInstanceState?.let {
            restoreState(it)
            ButtonType.values().forEach { button -> restoreButton(it, button) }
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
        ButtonType.values().forEach { saveButton(outState, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        contentLayoutRes?.let {
            // The parent is passed only for layout params; with attachToRoot set to false,
            // setCustomContent decides where the view goes. The cast needs the root to be a
            // ViewGroup.
            val layout = LayoutInflater.from(context).inflate(it, view as ViewGroup, false)
            setCustomContent(layout)
        }

        super.onViewCreated(view, savedInstanceState)
        // The edit text is filled after super, once the view that holds editTextId exists.
        editTextId?.let { editTextId ->
            val editView = view.findViewById<EditText>(editTextId)
            savedInstanceState?.getString("edit_text")?.let {
                editView.setText(it)
            }
        }
    }

    companion object {
        private val DEFAULT_ACTION = ClickAction.DISMISS

        fun create(
            values: Map<String, Any>?,
            contentLayoutRes: Int?,
            editTextId: Int?
        ): MessageDialog {
            val dialog = MessageDialog()
            // A companion can set the private fields directly; a null map leaves customValues
            // empty.
            values?.let { dialog.customValues.putAll(it) }
            dialog.contentLayoutRes = contentLayoutRes
            dialog.editTextId = editTextId
            return dialog
        }

        fun setResultListener(
            dialogTag: String,
            lifecycleOwner: LifecycleOwner,
            fragmentManager: FragmentManager,
            listener: (results: Bundle, button: ButtonType?, cancelled: Boolean) -> Unit
        ) {
            fragmentManager.setFragmentResultListener(dialogTag, lifecycleOwner) { _, bundle ->
                bundle.run {
                    val buttonName = getString("result_button_name")
                    // A button click carries no "result_cancel", so getBoolean returns false;
                    // valueOf gets a name written from button.name, so it matches an enum
                    // constant.
                    listener(this, buttonName?.let { ButtonType.valueOf(it) }, getBoolean("result_cancel"))
                }
            }
        }
    }
}
