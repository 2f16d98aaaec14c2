package aero.ui

/** Container for different fields a dialog might need */
data class DialogData(
    val type: DialogType,
    /** Action to C++ */
    private val callbackPtrs: Map<DialogAction, Long> = emptyMap(),
    /** Will replace dialog string if not null */
    val message: String? = null
) {
    /**
     * Returns null when no callback was registered for this action.
     */
    fun getCallbackPtr(type: DialogAction): Long? {
        // Returns null both for an action that was never registered and for a dialog built with
        // the default empty map.
        return callbackPtrs[type]
    }

    /**
     * Throws IllegalArgumentException when the action has no registered callback pointer.
     */
    fun requireCallbackPtr(type: DialogAction): Long {
        // requireNotNull uses its default message, so the thrown exception does not say which
        // action was missing.
        return requireNotNull(getCallbackPtr(type))
    }
}
