/*
 * A radio button whose indicator takes the brand accent color when checked and a fixed light gray
 * when unchecked. The tint is set again on every setChecked call, so the color always follows the
 * current state.
 */
package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.widget.RadioButton
import com.norlaria.nanamarket.AppController

class BrandRadioButtonGeneral(context: Context, attrs: AttributeSet) : RadioButton(context, attrs) {

    /**
     * Update the button's tint based on its checked state.
     *
     * @param checked true if the button is checked, false otherwise
     */
    private fun updateButtonTint(checked: Boolean) {
        buttonTintList = if (checked) {
            ColorStateList.valueOf(Color.parseColor(AppController.componentManagerHolder.accentColor().hexValue()))
        } else {
            // Opaque light gray (alpha 255, RGB 236,236,236), used for every unchecked button no
            // matter the brand settings.
            ColorStateList.valueOf(Color.argb(255, 236, 236, 236))
        }
    }

    override fun setChecked(checked: Boolean) {
        // The super call runs first, so the checked state is stored before the tint is chosen from
        // it.
        super.setChecked(checked)
        updateButtonTint(checked)
    }

    /**
     * Recolors the background drawable's fill and leaves buttonTintList alone. Only ShapeDrawable,
     * GradientDrawable and ColorDrawable backgrounds are changed; any other type, or a null
     * background, falls through the when unchanged.
     */
    fun setRdioButtonTintList(color: Int){
        val ft  = background
        when (ft) {
            is ShapeDrawable -> {
                val p: Paint = ft.paint
                p.color = color
            }
            is GradientDrawable -> {
                ft.setColor(color)
            }
            is ColorDrawable -> {
                ft.color = color
            }
        }
    }

}
