/*
 * Layout ids for the single-line and multiline snackbar.
 */
package toast;

import com.adobe.aero.R;

/**
 * Layouts of the snackbar.
 */
public final class LayoutRes {
    public static final int snackbar = R.layout.snackbar;
    public static final int snackbarMultiline = R.layout.snackbar_multiline;

    private LayoutRes() {
    }
}
