/*
 * Drawable ids of the snackbar icons for the info, negative and positive variants.
 */
package toast;

import com.adobe.aero.R;

/**
 * Icons of the snackbar variants.
 */
public final class DrawableRes {
    public static final int infoIcon = R.drawable.info_icon;
    public static final int negativeIcon = R.drawable.negative_icon;
    public static final int positiveIcon = R.drawable.positive_icon;

    private DrawableRes() {
    }
}
