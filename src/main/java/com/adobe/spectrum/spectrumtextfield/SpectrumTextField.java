/*
 * An EditText styled from theme resources that shows one typeface for the placeholder and another
 * for typed text, hides the hint while focused, and manages an optional start icon and clear icon
 * through compound drawables. The three-argument constructor reads the appearance style and the
 * SpectrumTextField attributes, then installs a focus listener and a text watcher. The compact
 * flag read there decides which styles and paddings the later setters pick. setStartIconVisible
 * re-applies a whole style through applyStyle and keeps whatever sits in the end drawable slot,
 * while setClearIconVisible rewrites every slot. The error and valid flags feed one tint routine,
 * and in compact mode a font size change recomputes the background layer insets.
 */
package com.adobe.spectrum.spectrumtextfield;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import java.util.Objects;

import res.AttrRes;
import res.ColorRes;
import res.DimenRes;
import res.DrawableRes;
import res.StyleRes;
import res.StyleableRes;

/**
 * Spectrum TextField UI which can be used in design and development.
 */
public class SpectrumTextField extends AppCompatEditText {

    private ColorStateList textColorState;
    private ColorStateList hintColorState;
    private Typeface placeholderTypeface;
    private Typeface inputTypeface;
    private boolean compact;
    /**
     * Holds the hint while the field is focused: the focus listener blanks the hint on focus and
     * puts this value back on blur.
     */
    private CharSequence savedHint = null;
    private float defaultFontSize;
    private boolean startIconVisible = false;
    private boolean clearIconVisible = false;
    /**
     * Resolved once at construction; used as the left and right padding of non-compact fields.
     */
    private final int iconPadding = (int) getResources().getDimension(DimenRes.text_field_horizontal_padding);
    /**
     * Set only by setDefaultFontSize in compact mode. From then on applyStyle redoes the insets,
     * because it installs a fresh background from the style.
     */
    private boolean fontSizeChanged = false;
    /**
     * When both flags are set, updateStateTint lets the error state win.
     */
    private boolean errorState = false;
    private boolean validState = false;

    public SpectrumTextField(
            Context context,
            AttributeSet attrs) {
        this(context, attrs, AttrRes.spectrumTextFieldStyle);
    }

    private float getDefaultFontSize() {
        return defaultFontSize;
    }

    /**
     * For a StateListDrawable background, sets the top inset of layer 0 of every LayerDrawable
     * child to inset top + inset spacing + one line of the default font + inset bottom. Any other
     * background is left unchanged.
     */
    private void updateBackgroundInsets() {
        if(getBackground() instanceof StateListDrawable) {
            if (getBackground() == null)    {
                return;
            }
            StateListDrawable stateListDrawable = (StateListDrawable) getBackground();
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)
                    stateListDrawable.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            // spToPx truncates: 14sp at a scaled density of 2.625 gives 36.75 px, used as 36.
            int lineHeight = spToPx(getDefaultFontSize(), getContext());

            for (int i = 0; i < drawableContainerState.getChildCount(); i++) {
                if (children[i] instanceof LayerDrawable) {
                    LayerDrawable drawable = (LayerDrawable) children[i];
                    drawable.setLayerInset(0, 0,
                            (int) getContext().getResources().getDimension(DimenRes.text_field_inset_top)
                            + (int) getContext().getResources().getDimension(DimenRes.text_field_inset_spacing)
                            + lineHeight
                            + (int) getContext().getResources().getDimension(DimenRes.text_field_inset_bottom),
                            0, 0);
                }
            }
        }
    }

    /**
     * Reads the background, icon and icon tint from the given style, replaces the background, and
     * places or clears the start icon. The clear icon in the end slot is kept in every case.
     */
    private void applyStyle(int styleResId, boolean iconVisibility) {
        int[] textFieldAttrs =
                new int[] {
                    android.R.attr.background,
                    android.R.attr.fontFamily,
                    AttrRes.textFieldIcon,
                    AttrRes.textFieldIconTint,
                    android.R.attr.paddingLeft
                };
        // These indices follow the order of textFieldAttrs: background is 0, icon is 2, tint is 3.
        int backgroundIndex = 0;
        int iconIndex = 2;
        int tintIndex = 3;
        TypedArray typedArray =
                getContext()
                        .obtainStyledAttributes(styleResId, textFieldAttrs);
        int N = typedArray.getIndexCount();
        // A count of zero means the style defines none of the requested attributes. In that case
        // the background and start icon are not touched in this block.
        if (N > 0) {
            setBackground(typedArray.getDrawable(backgroundIndex));

            if (typedArray.hasValue(iconIndex)) {
                Drawable icon = typedArray.getDrawable(iconIndex);
                ColorStateList colorStateList = typedArray.getColorStateList(tintIndex);
                ColorStateList startIconColorState = typedArray.getColorStateList(tintIndex);
                // Bounds must be set by hand because setCompoundDrawables, unlike the
                // IntrinsicBounds variant, uses the drawable's existing bounds. requireNonNull
                // fails at once if the style's icon does not resolve.
                Objects.requireNonNull(icon)
                        .setBounds(
                                0,
                                0,
                                (int) getResources().getDimension(DimenRes.text_field_icon_size),
                                (int) getResources().getDimension(DimenRes.text_field_icon_size));
                icon.setTintList(startIconColorState);
                if(iconVisibility) {
                    // The icon goes in the start slot at the size set above; the end slot keeps
                    // the clear icon.
                    this.setCompoundDrawables(icon, null, getCompoundDrawables()[2], null);
                } else {
                    this.setCompoundDrawables(null, null, getCompoundDrawables()[2], null);
                }
            }
            typedArray.recycle();
        }

        // Runs even when the style has no icon, so hiding always clears the start slot; a clear
        // icon stays.
        if(!iconVisibility) {
            this.setCompoundDrawables(null, null, getCompoundDrawables()[2], null);
        }
        // Only after a compact font size change. The background installed above lost the insets
        // computed earlier, so they are applied again.
        if(compact && fontSizeChanged) {
            updateBackgroundInsets();
        }
    }

    /**
     * Converts with the display's scaled density, which includes the user's font scale; the result
     * is truncated toward zero.
     */
    private int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Set this property to {@code true} to display the start icon in Spectrum TextField
     * UI. Default is {@code false}.
     *
     * @param visible Whether the start icon is shown.
     */
    public void setStartIconVisible(boolean visible) {
        startIconVisible = visible;
        // compact and visible together pick one of four styles; for example, compact with visible
        // false picks TextField_Compact.
        int textFieldStyle;
        if (compact) {
            textFieldStyle = visible ? StyleRes.TextField_Compact_Icon : StyleRes.TextField_Compact;
        } else {
            textFieldStyle = visible ? StyleRes.TextField_Icon : StyleRes.TextField;
        }
        applyStyle(textFieldStyle, visible);
        this.setCompoundDrawablePadding((int) getResources().getDimension(DimenRes.text_field_icon_padding));
        // Compact fields keep the horizontal padding their style gave. Regular fields get
        // iconPadding on both sides, with top and bottom unchanged.
        if(!compact) {
            this.setPadding(iconPadding, this.getPaddingTop(), iconPadding, this.getPaddingBottom());
        }
    }

    /**
     * Set this property to {@code true} to display the clear icon in Spectrum TextField
     * UI. Default is {@code false}.
     *
     * @param visible Whether the clear icon is shown.
     */
    public void setClearIconVisible(boolean visible) {
        clearIconVisible = visible;
        int[] textColor = new int[] {AttrRes.textFieldIconTint};
        int colorIndex = 0;
        // Loaded on each call, so every toggle installs a new clear icon instance, tinted from the
        // TextField_ClearIcon style.
        Drawable d = getContext().getDrawable(DrawableRes.text_field_clear_icon);
        TypedArray a = getContext().obtainStyledAttributes(StyleRes.TextField_ClearIcon, textColor);
        int indexCount = a.getIndexCount();
        // If that style defines no tint, neither padding nor drawables change, although
        // clearIconVisible still records the request.
        if (indexCount > 0) {
            ColorStateList clearIconColorList = a.getColorStateList(colorIndex);
            Objects.requireNonNull(d).setTintList(clearIconColorList);
            if (visible) {
                if(compact) {
                    this.setCompoundDrawablePadding((int) getResources().getDimension(DimenRes.text_field_icon_padding));
                    // Compact removes horizontal padding entirely and regular uses iconPadding;
                    // hiding below follows the same split.
                    this.setPadding(0, this.getPaddingTop(), 0, this.getPaddingBottom());
                } else {
                    this.setCompoundDrawablePadding((int) getResources().getDimension(DimenRes.text_field_icon_padding));
                    this.setPadding(iconPadding, this.getPaddingTop(), iconPadding, this.getPaddingBottom());
                }
                // Passing null for the start slot removes a visible start icon. Calling
                // setStartIconVisible after this call keeps both icons, because it preserves the
                // end slot.
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            } else {
                if(compact) {
                    this.setPadding(0, this.getPaddingTop(), 0, this.getPaddingBottom());
                } else {
                    this.setPadding(iconPadding, this.getPaddingTop(), iconPadding, this.getPaddingBottom());
                }
                // Clears every slot, the start icon included.
                this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            a.recycle();
        }
    }

    /**
     * Shows the field as invalid: its outline turns red while the error state is on.
     */
    public void setErrorState(boolean error) {
        errorState = error;
        updateStateTint();
    }

    /**
     * Shows the field as valid: its outline turns green while the valid state is on and no error
     * is shown.
     */
    public void setValidState(boolean valid) {
        validState = valid;
        updateStateTint();
    }

    /**
     * One flat color tints the background for all states. Error wins over valid, and null removes
     * the tint so the drawable's own colors show.
     */
    private void updateStateTint() {
        if (errorState) {
            setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(ColorRes.field_error)));
        } else if (validState) {
            setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(ColorRes.field_valid)));
        } else {
            setBackgroundTintList(null);
        }
    }

    /**
     * Stores the size for the inset calculation. In compact mode it also updates the insets now
     * and flags later applyStyle calls to redo them.
     */
    public void setDefaultFontSize(float defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);

        if (compact) {
            fontSizeChanged = true;
            updateBackgroundInsets();
        }
    }

    public SpectrumTextField(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captured before any focus change. The blur handler clears the key listener, which stops
        // editing while unfocused, and focus gain restores this one.
        final KeyListener keyListener = getKeyListener();
        setHorizontallyScrolling(true);
        TypedArray appearance =
                context.obtainStyledAttributes(
                        StyleRes.TextField_Appearance,
                        new int[] {
                            android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.background
                        });
        int indexCount = appearance.getIndexCount();

        // If the appearance style defines none of these attributes, both color states stay null.
        if (indexCount > 0) {
            textColorState = appearance.getColorStateList(0);
            hintColorState = appearance.getColorStateList(1);
            appearance.recycle();
        }
        // Values set in the layout win over defStyleAttr; no default style resource is passed.
        appearance =
                context.obtainStyledAttributes(attrs, StyleableRes.SpectrumTextField, defStyleAttr, 0);
        try {
            if (appearance.hasValue(StyleableRes.SpectrumTextField_placeholderFontFamily)) {
                placeholderTypeface =
                        ResourcesCompat.getFont(
                                context,
                                appearance.getResourceId(
                                        StyleableRes.SpectrumTextField_placeholderFontFamily, -1));
            }
            if (appearance.hasValue(StyleableRes.SpectrumTextField_fieldFontFamily)) {
                inputTypeface =
                        ResourcesCompat.getFont(
                                context,
                                appearance.getResourceId(
                                        StyleableRes.SpectrumTextField_fieldFontFamily, -1));
                // Runs only when fieldFontFamily is set, and it uses the placeholder face because
                // the field starts empty. If only placeholderFontFamily is set, a face is first
                // applied on the first text change.
                this.setTypeface(placeholderTypeface);
            }
            if (appearance.hasValue(StyleableRes.SpectrumTextField_compact)) {
                // Must be known before any setter runs, since the icon, clear-icon and font-size
                // setters all branch on it.
                compact = appearance.getBoolean(StyleableRes.SpectrumTextField_compact, false);
            }
            if (appearance.hasValue(StyleableRes.SpectrumTextField_textColorHint)) {
                this.setHintTextColor(appearance.getColorStateList(StyleableRes.SpectrumTextField_textColorHint));
            }
            if (appearance.hasValue(StyleableRes.SpectrumTextField_android_textColor)) {
                this.setTextColor(appearance.getColorStateList(StyleableRes.SpectrumTextField_android_textColor));
            }
        } finally {
            appearance.recycle();
        }
        final TextWatcher textWatcher =
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence,
                            int i,
                            int i1,
                            int i2) {
                        // Not used
                    }

                    @Override
                    public void onTextChanged(
                            CharSequence charSequence,
                            int i,
                            int i1,
                            int i2) {
                        Typeface currentTypeFace;
                        // Empty text shows the placeholder face and any other text shows the input
                        // face. Either face is null if its attribute was absent.
                        if (charSequence.length() == 0) {
                            currentTypeFace =placeholderTypeface;
                        } else {
                            currentTypeFace = inputTypeface;
                        }
                        setTypeface(currentTypeFace);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Not used
                    }
                };
        setOnFocusChangeListener(
                new OnFocusChangeListener() {
                    public void onFocusChange(
                            View v,
                            boolean hasFocus) {
                        InputMethodManager imm =
                                (InputMethodManager)
                                        getContext()
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Blur hides the keyboard, stops editing, ellipsizes at the end and
                        // restores the saved hint. Focus reverses each step and blanks the hint
                        // while the user types.
                        if (!hasFocus) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            setKeyListener(null);
                            setEllipsize(TextUtils.TruncateAt.END);
                            setHint(savedHint);
                        } else {
                            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                            setEllipsize(null);
                            setKeyListener(keyListener);
                            // Must be saved before the hint is blanked; otherwise blur would
                            // restore the empty string.
                            savedHint = getHint();
                            setHint("");
                        }
                    }
                });
        addTextChangedListener(textWatcher);
    }
}
