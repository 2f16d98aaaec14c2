/*
 * Drawable ids for the text field's clear icon and the toggle switch's click selector.
 */
package res;

import com.adobe.aero.R;

/**
 * Drawables of the Spectrum widgets.
 */
public final class DrawableRes {
    public static final int text_field_clear_icon = R.drawable.text_field_clear_icon;
    public static final int toggle_switch_click_selector = R.drawable.toggle_switch_click_selector;

    private DrawableRes() {
    }
}
