/*
 * An image button that takes its background, close icon and icon tint from SpectrumClearButton
 * attributes. The ClearButton style is the fallback for any value that neither the layout nor
 * defStyleAttr supplies. The two-argument constructor passes 0 as defStyleAttr, so no theme
 * attribute is consulted.
 */
package com.adobe.spectrum.spectrumtoast;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import res.StyleRes;
import res.StyleableRes;

public class SpectrumClearButton extends AppCompatImageButton {
    int closeIconTint = 0;
    private Drawable backgroundDrawable;
    private Drawable iconDrawable;

    public SpectrumClearButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCloseIconColor(int color) {
    }

    public SpectrumClearButton(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, StyleableRes.SpectrumClearButton, defStyleAttr, StyleRes.ClearButton);

        try {
            if (attributes.hasValue(StyleableRes.SpectrumClearButton_backgroundIcon)) {
                backgroundDrawable = attributes.getDrawable(StyleableRes.SpectrumClearButton_backgroundIcon);
            }
            if (attributes.hasValue(StyleableRes.SpectrumClearButton_closeIcon)) {
                iconDrawable = attributes.getDrawable(StyleableRes.SpectrumClearButton_closeIcon);
                setImageDrawable(iconDrawable);
            }
            // Background and tint are applied together, and only when iconTint is present. With no
            // backgroundIcon, this sets a null background.
            if(attributes.hasValue(StyleableRes.SpectrumClearButton_iconTint)) {
                ColorStateList colorStateList = attributes.getColorStateList(StyleableRes.SpectrumClearButton_iconTint);
                setBackground(backgroundDrawable);
                setImageTintList(colorStateList);
            }

        } finally {
            attributes.recycle();
        }
    }
}
