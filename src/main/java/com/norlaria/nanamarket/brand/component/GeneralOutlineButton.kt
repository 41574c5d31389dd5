/*
 * Draws an outlined button by building a rounded rectangle GradientDrawable with the brand outline
 * fill, stroke and text colors. The drawable is created once, when the button is inflated. Calling
 * setColors again replaces the background with a new drawable.
 */
package com.norlaria.nanamarket.brand.component

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton as f_2
import com.norlaria.nanamarket.AppController

class GeneralOutlineButton(context: Context, attrs: AttributeSet) : f_2(
    context,
    attrs,
) {


    init {
        setColors(context)
    }

    fun setColors(context: Context) {
        // Each instance gets its own drawable, so changing one button's background never changes
        // another's.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE

        // Set corner radii
        gradientDrawable.cornerRadii = floatArrayOf(16f, 16f, 16f, 16f, 16f, 16f, 16f, 16f)

        val color = Color.parseColor(AppController.componentManagerHolder.flatButtonIconColor().hexValue())


        gradientDrawable.setStroke(4, color)
        // Fill color for the inside of the rectangle; the border is drawn over it at 4 pixels
        // wide.
        gradientDrawable.setColor(Color.parseColor(AppController.componentManagerHolder.outlineButtonFillColor().hexValue()))

        // Set a border stroke


        gradientDrawable.setStroke(4, Color.parseColor(AppController.componentManagerHolder.outlineButtonStrokeColor().hexValue()))


        // The text color comes from its own brand setting, separate from the stroke color.
        setTextColor(Color.parseColor(AppController.componentManagerHolder.outlineButtonTextColor().hexValue()))
        // Set the GradientDrawable as the background
        background = gradientDrawable

    }
}
