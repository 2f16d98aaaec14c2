package app;

import com.adobe.aero.R;

/**
 * Colour resources of the coachmarks.
 */
public final class ColorIds {
    /**
     * Resource id; resolve it through a context so the theme and night variants apply.
     */
    public static final int COACHMARK_STROKE = R.color.coachmark_stroke;

    private ColorIds() {
    }
}
