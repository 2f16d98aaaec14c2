package app.snackbar;

/**
 * Enum defined over Snackbar styles like Positive, Negative,Info and Neutral
 */
public enum SnackbarVariant {
    /**
     * setVariant shows an icon only for POSITIVE, NEGATIVE and INFO.
     */
    NEUTRAL,
    POSITIVE,
    INFO,
    NEGATIVE
}
