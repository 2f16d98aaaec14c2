/*
 * Collects the dialog settings, resolving any string resources at once through the context, and
 * build hands them to a new MessageDialog. Each setter returns the builder, so calls can be
 * chained in any order before build.
 */
package dialog

import android.content.Context

class MessageDialogBuilder(private val context: Context) {
    private var type: Int? = null
    private var title: String? = null
    /**
     * The dialog defaults to not cancellable unless setCancellable(true) is called.
     */
    private var cancellable = false
    private var content: String? = null
    private var contentLayoutRes: Int? = null
    private var editTextId: Int? = null
    private val buttonTexts = mutableMapOf<MessageDialog.ButtonType, String>()
    private val buttonActions = mutableMapOf<MessageDialog.ButtonType, MessageDialog.ClickAction>()
    private val resultValues = mutableMapOf<String, Any>()

    fun put(key: String, result: Any) = apply {
        resultValues[key] = result
    }

    fun build(): MessageDialog {
        // The texts are applied before the actions; setButtonAction registers each click listener,
        // so a button whose action was never set gets no listener from the builder.
        val dialog = MessageDialog.create(resultValues, contentLayoutRes, editTextId).apply {
            isCancelable = cancellable
            // The type is applied only when it was set, while the title and content are passed
            // even when null.
            this@MessageDialogBuilder.type?.let { setType(it) }
            setTitle(this@MessageDialogBuilder.title)
            setContent(this@MessageDialogBuilder.content)
            buttonTexts.forEach { (button, buttonText) ->
                when (button) {
                    MessageDialog.ButtonType.PRIMARY -> setPrimaryText(buttonText)
                    MessageDialog.ButtonType.SECONDARY -> setSecondaryText(buttonText)
                    MessageDialog.ButtonType.TERTIARY -> setTertiaryText(buttonText)
                }
            }
            buttonActions.forEach { (button, action) ->
                setButtonAction(button, action)
            }
        }

        return dialog
    }

    fun setButtonAction(button: MessageDialog.ButtonType, action: MessageDialog.ClickAction) =
        apply {
            buttonActions[button] = action
        }

    fun setButtonTextRes(button: MessageDialog.ButtonType, textRes: Int) = apply {
        // The string is resolved now, so later configuration changes do not re-read the resource.
        buttonTexts[button] = context.getString(textRes)
    }

    fun setButtonText(button: MessageDialog.ButtonType, text: String) = apply {
        buttonTexts[button] = text
    }

    /**
     * A shortcut that sets both the text and the action, equivalent to calling setButtonTextRes
     * and then setButtonAction.
     */
    fun setButtonRes(
        button: MessageDialog.ButtonType,
        textRes: Int,
        action: MessageDialog.ClickAction
    ) = apply {
        setButtonTextRes(button, textRes)
        setButtonAction(button, action)
    }

    fun setButton(button: MessageDialog.ButtonType, text: String, action: MessageDialog.ClickAction) =
        apply {
            setButtonText(button, text)
            setButtonAction(button, action)
        }

    fun setContentRes(textRes: Int) = apply {
        content = context.getString(textRes)
    }

    fun setContent(content: String) = apply {
        this.content = content
    }

    fun setCancellable(cancellable: Boolean) = apply {
        this.cancellable = cancellable
    }

    fun setType(type: Int) = apply {
        this.type = type
    }

    fun setTitleRes(textRes: Int) = apply { title = context.getString(textRes) }

    fun setTitle(title: String) = apply { this.title = title }
}
