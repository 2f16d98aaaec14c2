/*
 * Checks the Spectrum widgets' own behavior, each built in a plain AppCompatActivity from an
 * attribute set made by attributes: text-field icons, padding and hint, toggle-switch attributes
 * and clicks, the clear button's tint, per-list selection and the size limits of
 * CustomConstraintLayout.
 */
package com.adobe.spectrum

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.adobe.aero.R
import com.adobe.aero.view.CustomConstraintLayout
import com.adobe.spectrum.spectrumselectlist.SpectrumSelectList
import com.adobe.spectrum.spectrumtextfield.SpectrumTextField
import com.adobe.spectrum.spectrumtoast.SpectrumClearButton
import com.adobe.spectrum.spectrumtoggleswitch.SpectrumToggleSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpectrumWidgetsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Builds an AttributeSet from pairs of attribute id and string value, as a layout file would
     * give them.
     */
    private fun attributes(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { (attr, value) -> addAttribute(attr, value) } }.build()

    @Test
    fun textFieldIconsPaddingAndFocusedHint() {
        val padding = activity.resources.getDimensionPixelSize(R.dimen.text_field_horizontal_padding)
        val field = SpectrumTextField(activity, null)
        field.setStartIconVisible(true)
        // compoundDrawables is ordered left, top, right, bottom, so index 0 holds the start icon
        // and index 2 the clear icon.
        assertNotNull(field.compoundDrawables[0])
        assertNull(field.compoundDrawables[2])
        assertEquals(padding, field.paddingLeft)
        field.setClearIconVisible(false)
        assertNull(field.compoundDrawables[2])
        field.setClearIconVisible(true)
        assertNotNull(field.compoundDrawables[2])

        val compact = SpectrumTextField(activity, attributes(R.attr.compact to "true"))
        compact.setClearIconVisible(true)
        // A compact field drops the horizontal padding: its left padding is 0 instead of
        // text_field_horizontal_padding.
        assertEquals(0, compact.paddingLeft)

        field.hint = "Name"
        field.onFocusChangeListener.onFocusChange(field, true)
        // While focused the hint is emptied; losing focus puts the earlier hint back.
        assertEquals("", field.hint.toString())
        field.onFocusChangeListener.onFocusChange(field, false)
        assertEquals("Name", field.hint.toString())
        // With no key listener the field's text can't be typed into.
        assertNull(field.keyListener)
    }

    @Test
    fun toggleSwitchReadsItsAttributesAndTogglesOnClick() {
        val styled = SpectrumToggleSwitch(activity, attributes(
            R.attr.styled to "true", R.attr.text to "Wi-Fi",
            android.R.attr.checked to "true", android.R.attr.enabled to "false"
        ))
        // With styled true the widget uses the views with the _styled ids; checked and text land
        // on them, and enabled false disables the row itself.
        val styledSwitch = styled.findViewById<Switch>(R.id.toggle_switch_styled)
        assertTrue(styledSwitch.isChecked)
        assertFalse(styled.isEnabled)
        assertEquals("Wi-Fi", styled.findViewById<TextView>(R.id.toggle_switch_styled_label).text.toString())

        val plain = SpectrumToggleSwitch(activity, null)
        val plainSwitch = plain.findViewById<Switch>(R.id.toggle_switch)
        // The row and its switch each have their own pressed-state background.
        assertSame(plainSwitch, plainSwitch.background.callback)
        // A drawable's callback is the view it is set on, so these two checks show each background
        // belongs to its own view rather than being shared.
        assertSame(plain, plain.background.callback)
        assertFalse(plainSwitch.isChecked)
        plain.performClick()
        // A click on the row, not on the switch, turns the switch on.
        assertTrue(plainSwitch.isChecked)
    }

    @Test
    fun clearButtonShowsItsTintedIconAndSelectListsKeepTheirOwnSelection() {
        val button = SpectrumClearButton(activity, null)
        assertEquals(activity.getColor(R.color.snackbar_icon_tint), button.imageTintList!!.defaultColor)
        assertNotNull(button.background)
        assertNotNull(button.drawable)

        val first = SpectrumSelectList(activity, null)
        val second = SpectrumSelectList(activity, null)
        first.selectedPosition = 3
        assertEquals(3, first.selectedPosition)
        // Setting the first list's selection leaves the second at -1, its value before any
        // selection.
        assertEquals(-1, second.selectedPosition)
    }

    @Test
    fun constraintLayoutLimitsItsSize() {
        fun measured(vararg limits: Pair<Int, String>) = CustomConstraintLayout(activity, attributes(*limits)).run {
            measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
            measuredWidth to measuredHeight
        }
        // Offered width is at most 500 and height exactly 500; with no limits both come back as
        // 500.
        assertEquals(500 to 500, measured())
        assertEquals(200 to 500, measured(R.attr.maxWidth to "200px"))
        // maxHeight caps the height at 200 even though the spec asked for exactly 500.
        assertEquals(500 to 200, measured(R.attr.maxHeight to "200px"))
        // A limit measures from the offered size, after the max, and is exact.
        assertEquals(300 to 500, measured(R.attr.maxWidth to "200px", R.attr.widthLimit to "300px"))
        assertEquals(500 to 100, measured(R.attr.heightLimit to "100px"))
    }
}
