/*
 * A button that adds nothing to AppCompatButton. It declares only the constructor that layout
 * inflation calls.
 */
package com.adobe.spectrum.spectrumbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Spectrum button.
 */
public class SpectrumButton extends AppCompatButton {
    public SpectrumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
