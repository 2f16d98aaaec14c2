package app.snackbar;

/**
 * Snackbar event listener for click events.
 */
public interface SnackbarListener {

    /**
     * action method to be triggered when the action button is clicked.
     */
    void onAction();

    /**
     * this method will be invoked when close button on the snackbar is clicked.
     */
    void onClose();
}
