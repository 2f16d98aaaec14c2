/*
 * Theme attribute ids through which the text field and toggle switch find their styles and the
 * text field finds its icon and icon tint.
 */
package res;

import com.adobe.aero.R;

/**
 * Theme attributes of the Spectrum widgets.
 */
public final class AttrRes {
    public static final int spectrumTextFieldStyle = R.attr.spectrumTextFieldStyle;
    public static final int spectrumToggleSwitchStyle = R.attr.spectrumToggleSwitchStyle;
    public static final int textFieldIcon = R.attr.textFieldIcon;
    public static final int textFieldIconTint = R.attr.textFieldIconTint;

    private AttrRes() {
    }
}
