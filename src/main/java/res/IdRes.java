/*
 * View ids within the plain and styled toggle switch layouts, one switch and one label for each.
 */
package res;

import com.adobe.aero.R;

/**
 * View ids of the Spectrum toggle switch layouts.
 */
public final class IdRes {
    public static final int toggle_switch = R.id.toggle_switch;
    public static final int toggle_switch_label = R.id.toggle_switch_label;
    public static final int toggle_switch_styled = R.id.toggle_switch_styled;
    public static final int toggle_switch_styled_label = R.id.toggle_switch_styled_label;

    private IdRes() {
    }
}
