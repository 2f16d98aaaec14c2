/*
 * View ids inside the snackbar layouts: the container, icon, message, action button and close
 * button.
 */
package toast;

import com.adobe.aero.R;

/**
 * View ids of the snackbar layouts.
 */
public final class IdRes {
    public static final int actionButton = R.id.actionButton;
    public static final int closeButton = R.id.closeButton;
    public static final int container = R.id.container;
    public static final int icon = R.id.icon;
    public static final int message = R.id.message;

    private IdRes() {
    }
}
