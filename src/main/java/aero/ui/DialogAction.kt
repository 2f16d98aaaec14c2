package aero.ui

/** Enum for various actions you can take on the dialog */
enum class DialogAction {
    /**
     * Actions a dialog can report back, each keyed to a native callback pointer.
     */
    CANCEL,
    CONTINUE,
    DIRECTIONS,
    PERMISSION_GRANTED,
    RETRY
}
