/*
 * Style resource ids for the clear button, the toggle switch text, and the text field. The text
 * field ones cover its base style, appearance and clear icon, plus compact and icon variants that
 * can combine.
 */
package res;

import com.adobe.aero.R;

/**
 * Styles of the Spectrum widgets.
 */
public final class StyleRes {
    public static final int ClearButton = R.style.ClearButton;
    public static final int TextField = R.style.TextField;
    public static final int TextField_Appearance = R.style.TextField_Appearance;
    public static final int TextField_ClearIcon = R.style.TextField_ClearIcon;
    public static final int TextField_Compact = R.style.TextField_Compact;
    public static final int TextField_Compact_Icon = R.style.TextField_Compact_Icon;
    public static final int TextField_Icon = R.style.TextField_Icon;
    public static final int ToggleSwitch_Text = R.style.ToggleSwitch_Text;

    private StyleRes() {
    }
}
