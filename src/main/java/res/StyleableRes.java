/*
 * Attribute sets that the text field, toggle switch and clear button read from layouts and styles.
 * Each int array is the set passed to obtainStyledAttributes. Each int beside it is the index of
 * one attribute in the TypedArray that call returns.
 */
package res;

import com.adobe.aero.R;

/**
 * Attribute sets the Spectrum widgets read.
 */
public final class StyleableRes {
    /**
     * Index fields below are only meaningful in a TypedArray read with this set.
     */
    public static final int[] SpectrumClearButton = R.styleable.SpectrumClearButton;
    public static final int SpectrumClearButton_backgroundIcon = R.styleable.SpectrumClearButton_backgroundIcon;
    public static final int SpectrumClearButton_closeIcon = R.styleable.SpectrumClearButton_closeIcon;
    public static final int SpectrumClearButton_iconTint = R.styleable.SpectrumClearButton_iconTint;
    /**
     * The android_ entries read platform attributes, such as text colour, through this set.
     */
    public static final int[] SpectrumTextField = R.styleable.SpectrumTextField;
    public static final int SpectrumTextField_android_textColor = R.styleable.SpectrumTextField_android_textColor;
    public static final int SpectrumTextField_compact = R.styleable.SpectrumTextField_compact;
    public static final int SpectrumTextField_fieldFontFamily = R.styleable.SpectrumTextField_fieldFontFamily;
    public static final int SpectrumTextField_placeholderFontFamily = R.styleable.SpectrumTextField_placeholderFontFamily;
    public static final int SpectrumTextField_textColorHint = R.styleable.SpectrumTextField_textColorHint;
    /**
     * The set for the toggle switch; android_checked and android_enabled give its initial state
     * from XML.
     */
    public static final int[] SpectrumToggleSwitch = R.styleable.SpectrumToggleSwitch;
    public static final int SpectrumToggleSwitch_android_checked = R.styleable.SpectrumToggleSwitch_android_checked;
    public static final int SpectrumToggleSwitch_android_enabled = R.styleable.SpectrumToggleSwitch_android_enabled;
    public static final int SpectrumToggleSwitch_android_fontFamily = R.styleable.SpectrumToggleSwitch_android_fontFamily;
    public static final int SpectrumToggleSwitch_styled = R.styleable.SpectrumToggleSwitch_styled;
    public static final int SpectrumToggleSwitch_text = R.styleable.SpectrumToggleSwitch_text;

    private StyleableRes() {
    }
}
