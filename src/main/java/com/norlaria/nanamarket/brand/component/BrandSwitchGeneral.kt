package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.Switch
import com.norlaria.nanamarket.AppController

class BrandSwitchGeneral(context: Context, attrs: AttributeSet) : Switch(
    context,
    attrs,
) {

    /**
     * Update the thumb and track colors of the switch based on its checked state.
     *
     * @param checked true if the switch is checked, false otherwise
     */
    private fun updateThumbAndTrackColors(checked: Boolean) {
        val thumbColor =
            if (checked) Color.parseColor(AppController.componentManagerHolder.accentColor().hexValue())
            else Color.argb(255, 236, 236, 236)

        // When checked, the thumb and track both use the accent. When unchecked, the thumb is
        // light grey and the track black.
        val trackColor =
            if (checked) thumbColor // Set track color when checked
            else Color.argb(255, 0, 0, 0) // Set track color when unchecked
        try {
            if (thumbDrawable != null) {
                // MULTIPLY scales the drawable's own pixels by the color rather than replacing
                // them, so the result depends on the drawable's original shading.
                thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY)
                trackDrawable.setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    /**
     * Colors are updated only through setChecked.
     */
    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        updateThumbAndTrackColors(checked)
    }
}
