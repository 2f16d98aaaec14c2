/*
 * Dimension resource ids of the text field: its paddings, its icon's size and the insets above,
 * below and between its parts. The class holds constants only and cannot be instantiated.
 */
package res;

import com.adobe.aero.R;

/**
 * Dimensions of the Spectrum text field.
 */
public final class DimenRes {
    public static final int text_field_horizontal_padding = R.dimen.text_field_horizontal_padding;
    public static final int text_field_icon_padding = R.dimen.text_field_icon_padding;
    public static final int text_field_icon_size = R.dimen.text_field_icon_size;
    public static final int text_field_inset_bottom = R.dimen.text_field_inset_bottom;
    public static final int text_field_inset_spacing = R.dimen.text_field_inset_spacing;
    public static final int text_field_inset_top = R.dimen.text_field_inset_top;

    private DimenRes() {
    }
}
