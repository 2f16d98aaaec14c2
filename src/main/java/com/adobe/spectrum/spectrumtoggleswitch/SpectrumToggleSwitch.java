/*
 * A layout that inflates one of two switch layouts into itself and exposes the inner Switch and
 * label through its own setters. The three-argument constructor calls init. init reads the styled
 * flag to choose the layout, then applies the text, enabled, font and checked attributes, the
 * ToggleSwitch_Text color and a click selector background. A click on the layout flips the switch.
 * Checked-change events come from the inner Switch, and the enabled state is forwarded to both
 * children.
 */
package com.adobe.spectrum.spectrumtoggleswitch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import res.AttrRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleRes;
import res.StyleableRes;

/**
 * A LinearLayout that allows for interaction on a Switch and TextView to get the expected Spectrum
 * UI design.
 */
public class SpectrumToggleSwitch extends LinearLayout {
    private Switch toggle;
    private TextView labelView;
    private Typeface labelTypeface;

    public SpectrumToggleSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.spectrumToggleSwitchStyle);
    }

    private void init(
            final Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        boolean isStyledSwitch;
        final TypedArray appearance =
                context.obtainStyledAttributes(
                        attrs, StyleableRes.SpectrumToggleSwitch, defStyleAttr, 0);
        try {
            // Get switch type
            isStyledSwitch = appearance.getBoolean(StyleableRes.SpectrumToggleSwitch_styled, false);

            // Each layout uses its own view ids, so toggle and labelView must be looked up with
            // the ids of the layout just inflated. Every setter below dereferences them.
            if (isStyledSwitch) {
                inflate(context, LayoutRes.toggle_switch_styled, this);

                this.toggle = findViewById(IdRes.toggle_switch_styled);
                this.labelView = findViewById(IdRes.toggle_switch_styled_label);
            } else {
                inflate(context, LayoutRes.toggle_switch, this);

                this.toggle = findViewById(IdRes.toggle_switch);
                this.labelView = findViewById(IdRes.toggle_switch_label);
            }

            if (appearance.hasValue(StyleableRes.SpectrumToggleSwitch_text)) {
                labelView.setText(appearance.getString(StyleableRes.SpectrumToggleSwitch_text));
            }
            // Goes through the overridden setEnabled, which needs toggle and labelView, already
            // found above.
            if (!appearance.getBoolean(StyleableRes.SpectrumToggleSwitch_android_enabled, true)) {
                this.setEnabled(false);
            }
            // The face is applied only after the array is recycled; it stays null when fontFamily
            // is absent.
            if (appearance.hasValue(StyleableRes.SpectrumToggleSwitch_android_fontFamily)) {
                labelTypeface =
                        ResourcesCompat.getFont(
                                getContext(),
                                appearance.getResourceId(
                                        StyleableRes.SpectrumToggleSwitch_android_fontFamily, -1));
            }
            if (appearance.hasValue(StyleableRes.SpectrumToggleSwitch_android_checked)) {
                // The state is stored in the inner Switch; no checked listener can be attached
                // yet, so none sees this initial value.
                this.setChecked(appearance.getBoolean(StyleableRes.SpectrumToggleSwitch_android_checked, false));
            }

        } finally {
            appearance.recycle();
        }

        // Resolved through the theme against the ToggleSwitch_Text style. A null list leaves the
        // label with the color from its layout.
        int[] attrsToStyle = new int[] {android.R.attr.textColor};
        TypedArray a =
                context.getTheme()
                        .obtainStyledAttributes(StyleRes.ToggleSwitch_Text, attrsToStyle);

        ColorStateList colors = a.getColorStateList(0);
        a.recycle();
        if (colors != null) {
            labelView.setTextColor(colors);
        }
        labelView.setTypeface(labelTypeface);

        Drawable clickSelector = getResources().getDrawable(DrawableRes.toggle_switch_click_selector, null);

        // The switch and this layout each get their own instance, as a drawable keeps one
        // callback and one state.
        this.toggle.setBackground(clickSelector);
        this.setBackground(clickSelector.getConstantState().newDrawable(getResources()));

        // Makes the whole row, not just the switch, able to take focus and receive the click.
        this.setFocusable(true);

        this.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switch.toggle flips the checked state and fires the inner Switch's
                        // OnCheckedChangeListener, so setSwitchOnCheckedListener also sees row
                        // clicks.
                        toggle.toggle();
                    }
                });

    }

    /**
     * Returns whether the switch is enabled.
     */
    public boolean isEnabled() {
        // Reads the inner Switch rather than the layout; setEnabled keeps the two in step.
        return this.toggle.isEnabled();
    }

    /**
     * Sets the checked state of the switch.
     */
    public void setChecked(boolean value) {
        this.toggle.setChecked(value);
    }

    /**
     * Enables or disables the switch and its label.
     */
    public void setEnabled(boolean enabled) {
        // Disabling the layout itself also stops its click listener from toggling the switch and
        // lets its background selector show the disabled state.
        super.setEnabled(enabled);
        this.toggle.setEnabled(enabled);
        this.labelView.setEnabled(enabled);
    }

    /**
     * Indicates if the SpectrumToggleSwitch should be displayed on a single line or span multiple
     * lines.
     */
    public void setSingleLine(boolean values) {
        this.labelView.setSingleLine(values);
        // Single-line ellipsizes the label at the end, and multi-line top-aligns the row's
        // children. Turning single-line back on does not reset that gravity.
        if (values) {
            this.labelView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            this.setGravity(Gravity.TOP);
        }
    }

    /**
     * Sets the OnCheckChange listener.
     */
    public void setSwitchOnCheckedListener(
            CompoundButton.OnCheckedChangeListener onCheckedInterface) {
        this.toggle.setOnCheckedChangeListener(onCheckedInterface);
    }

    /**
     * Sets the OnClickListener of the label.
     */
    public void setSwitchOnClickListener(View.OnClickListener onClickInterface) {
        // Only the label gets this listener. Once it is set, the label consumes its own clicks,
        // and they no longer reach the row's toggle handler.
        this.labelView.setOnClickListener(onClickInterface);
    }

    /**
     * Sets the label text.
     */
    public void setText(String value) {
        this.labelView.setText(value);
    }

    /**
     * Sets the label text color.
     */
    public void setTextColor(int value) {
        this.labelView.setTextColor(value);
    }

    /**
     * Sets the ColorStateList of label text.
     */
    public void setTextColor(ColorStateList value) {
        this.labelView.setTextColor(value);
    }

    public SpectrumToggleSwitch(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs, defStyleAttr);
    }
}
