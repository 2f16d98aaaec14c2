package toast;

import com.adobe.aero.R;

/**
 * Colours of the snackbar.
 */
public final class ColorRes {
    /**
     * Colour resource id; resolve it through a context before tinting the icon.
     */
    public static final int iconTint = R.color.snackbar_icon_tint;

    private ColorRes() {
    }
}
