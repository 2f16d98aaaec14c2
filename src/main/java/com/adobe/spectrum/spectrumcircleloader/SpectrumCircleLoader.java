package com.adobe.spectrum.spectrumcircleloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spectrum circular loader; indeterminate while the amount of work is unknown.
 */
public class SpectrumCircleLoader extends ProgressBar {
    /**
     * Only the constructor used by layout inflation; the style comes from the XML attributes.
     */
    public SpectrumCircleLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
