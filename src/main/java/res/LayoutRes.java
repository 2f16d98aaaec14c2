package res;

import com.adobe.aero.R;

/**
 * Layouts of the Spectrum toggle switch.
 */
public final class LayoutRes {
    /**
     * Each layout pairs with the IdRes ids of the same name.
     */
    public static final int toggle_switch = R.layout.toggle_switch;
    public static final int toggle_switch_styled = R.layout.toggle_switch_styled;

    private LayoutRes() {
    }
}
