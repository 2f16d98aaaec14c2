/*
 * Resource ids of the coachmark highlight's stroke widths, from thin to thick; constants only,
 * never instantiated.
 */
package app;

import com.adobe.aero.R;

/**
 * Stroke widths of the coachmark highlight.
 */
public final class DimenIds {
    public static final int STROKE_THIN = R.dimen.coachmark_stroke_thin;
    public static final int STROKE_NORMAL = R.dimen.coachmark_stroke_normal;
    public static final int STROKE_THICK = R.dimen.coachmark_stroke_thick;

    private DimenIds() {
    }
}
