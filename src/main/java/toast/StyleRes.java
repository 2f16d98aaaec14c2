/*
 * Style ids of the snackbar variants: info, negative, neutral and positive.
 */
package toast;

import com.adobe.aero.R;

/**
 * Styles of the snackbar variants.
 */
public final class StyleRes {
    public static final int info = R.style.Snackbar_Info;
    public static final int negative = R.style.Snackbar_Negative;
    public static final int neutral = R.style.Snackbar_Neutral;
    public static final int positive = R.style.Snackbar_Positive;

    private StyleRes() {
    }
}
