package res;

import com.adobe.aero.R;

/**
 * Colours of the Spectrum text field states.
 */
public final class ColorRes {
    /**
     * Ids only; resolve them through a context so the theme applies.
     */
    public static final int field_error = R.color.field_error;
    public static final int field_valid = R.color.field_valid;

    private ColorRes() {
    }
}
